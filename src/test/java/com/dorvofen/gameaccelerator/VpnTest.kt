package com.dorvofen.gameaccelerator

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import com.dorvofen.gameaccelerator.model.LineGroup
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.vpn.Socks5Probe
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService
import java.io.File
import java.net.ServerSocket
import org.amnezia.awg.hevtunnel.TProxyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.device.ShadowTunBuilder

/** Connect and disconnect through a line, the exit IP and the permission tips, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The cast lets shadowOf return the application shadow, whose queues of started activities and
     * services the tests read.
     */
    private val app get() = StandIns.context as Application

    private fun line(password: String = StandIns.LINE_PASSWORD, port: Int = StandIns.socks5.port) = Socks5Line(
        id = "t1", group = LineGroup.Dial, orderNo = "T1", name = "测试线路", region = "本机", host = "127.0.0.1", port = port,
        username = StandIns.LINE_USER, password = password, expiresAt = "", status = "可用"
    )

    /** Runs the service the way Android would for [intent], and waits for its worker to settle. */
    private fun drive(intent: Intent, controller: ServiceController<Socks5VpnService>? = null): ServiceController<Socks5VpnService> {
        // Reusing a controller makes a stop intent reach the same service instance that was
        // started; without one, a new service is built and created.
        val service = controller?.withIntent(intent) ?: Robolectric.buildService(Socks5VpnService::class.java, intent).create()
        service.startCommand(0, 1)
        // Waits up to 10 seconds; first is the status, so this returns on any status other than
        // Connecting, Failed included.
        rule.waitUntil(10_000) { Socks5VpnService.state.value.first != ProxyStatus.Connecting }
        return service
    }

    @Test
    fun connectsThroughChosenLineAndDisconnects() {
        val scenario = StandIns.launchLoggedIn(rule)
        rule.click("选择线路")
        rule.click("王者荣耀")
        rule.click("开始加速")
        // The user grants the VPN consent that VpnService.prepare asked for.
        scenario.onActivity {
            // The activity asked for VPN consent with startActivityForResult; replaying that
            // intent with RESULT_OK answers the request.
            val consent = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(consent.intent, Activity.RESULT_OK, null)
        }
        rule.waitForText("连接中")
        // The app started the service through the application context, so its intent is taken from
        // the application's queue and run by hand.
        val service = drive(shadowOf(app).nextStartedService)
        rule.waitForText("已连接")
        assertTrue(TProxyService.isRunning())
        val config = File(TProxyService.getConfigPath()).readText()
        // The config text is the failure message, so a mismatch shows the whole file.
        assertTrue(config, config.contains("port: ${StandIns.socks5.port}") && config.contains("username: '${StandIns.LINE_USER}'"))
        rule.waitForText("出口IP：127.0.0.1", substring = true)
        rule.click("IP检测")
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)

        rule.click("断开连接")
        val stop = shadowOf(app).nextStartedService
        assertEquals(Socks5VpnService.ACTION_STOP, stop.action)
        // Goes through the same controller, so the running service gets the stop.
        drive(stop, service)
        rule.waitForText("未连接")
        rule.waitForText("连接后显示出口IP")
        assertFalse(TProxyService.isRunning())
    }

    @Test
    fun permissionTipsAskOnceShowBatteryStateAndOpenItsSettings() {
        val scenario = StandIns.launchLoggedIn(rule)
        scenario.onActivity {
            // single() also fails unless exactly one permission was requested.
            assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions.single())
        }
        rule.click("去关闭电池优化")
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Going to STARTED and back to RESUMED stands for returning from the settings screen,
        // after the shadow PowerManager now reports the exemption.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("已允许后台运行")
    }

    @Test
    fun failedPreflightAndUnusableLineReportFailure() {
        StandIns.launchLoggedIn(rule)
        rule.click("开始加速")
        rule.waitForText("暂无可用线路，请先选择或刷新线路")
        rule.waitForText("连接失败")

        // A wrong password must end in Failed without leaving the tunnel running.
        drive(Socks5VpnService.startIntent(app, line(password = "wrong"), true))
        assertEquals(ProxyStatus.Failed, Socks5VpnService.state.value.first)
        assertFalse(TProxyService.isRunning())

        val probe = { l: Socks5Line -> Socks5Probe.verify(l.host, l.port, l.username, l.password, "ip.accel-site.example", 443, 3_000) }
        probe(line())
        assertThrows(Socks5Probe.AuthFailure::class.java) { probe(line(password = "wrong")) }
        // The socket is closed right after binding port 0, leaving a port with nothing listening,
        // so the connect is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertThrows(Socks5Probe.TcpFailure::class.java) { probe(line(port = closedPort)) }
    }

    @Test
    fun lanBypassKeepsPrivateRangesOffTheTunnel() {
        StandIns.launch()
        fun routesFor(bypass: Boolean): List<String> {
            // routes is one companion list kept across service runs, so it is cleared before each
            // run.
            ShadowTunBuilder.routes.clear()
            drive(Socks5VpnService.startIntent(app, line(), bypass))
            return ShadowTunBuilder.routes.toList()
        }
        assertEquals(listOf("0.0.0.0/0"), routesFor(false))
        val bypassed = routesFor(true)
        fun covers(address: String) = bypassed.any { route ->
            val (net, prefix) = route.split("/")
            fun bits(ip: String) = ip.split(".").fold(0L) { acc, part -> (acc shl 8) or part.toLong() }
            prefix.toInt() == 0 || bits(net) shr (32 - prefix.toInt()) == bits(address) shr (32 - prefix.toInt())
        }
        assertTrue(covers("8.8.8.8") && covers("172.32.0.1") && covers("192.169.0.1"))
        assertFalse(covers("192.168.1.10") || covers("10.1.2.3") || covers("172.16.5.5") || covers("169.254.0.9"))
    }
}
