package com.dorvofen.gameaccelerator

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteOrderMapper
import com.dorvofen.gameaccelerator.model.LineGroup
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account refresh, lines, orders, settings, profile and logout, after a login on the site stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A getter, so each read builds a new SessionStore on the current context and checks what the
     * app has written, not a value cached when the test was constructed.
     */
    private val store get() = SessionStore(StandIns.context)

    @Test
    fun accelerateAsksForLineAndProfileShowsAccount() {
        StandIns.launchLoggedIn(rule)
        rule.waitForText("请选择一条线路")
        rule.click("我的")
        // createAccount gives every site account 8800 cents, shown as 88.00.
        rule.waitForText("88.00")
        rule.waitForText("有效订单")
        // 5 is the order count from createAccount: two Dial orders and one each of ResidentialW,
        // ExclusiveW and Cloud.
        assertTrue(rule.screenTexts().containsAll(listOf(StandIns.PHONE, "5", "订单列表", "退出登录")))
    }

    @Test
    fun chosenLineIsSavedAndShownOnAccelerate() {
        StandIns.launchLoggedIn(rule)
        rule.click("选择线路")
        rule.waitForText("住宅静态IP-W")
        rule.click("英雄联盟")
        rule.waitForText("当前线路：英雄联盟 · 上海")
        assertEquals("英雄联盟", store.loadSelectedLine()?.name)
        // The site lists 英雄联盟 under pid 10, the ResidentialW group, so the saved line keeps that
        // group.
        assertEquals(LineGroup.ResidentialW, store.loadSelectedLine()?.group)
    }

    @Test
    fun orderDetailMakesItsLineCurrent() {
        StandIns.launchLoggedIn(rule)
        rule.click("我的")
        rule.click("订单列表")
        rule.waitForText("原神")
        rule.click("原神")
        rule.waitForText("订单详情")
        rule.waitForText(StandIns.LINE_USER)
        rule.click("设为当前线路")
        rule.waitForText("当前线路：原神 · 北京")
        // The site fills every order's ORDER_PASSWORD with LINE_PASSWORD, so the saved line must
        // carry it.
        assertEquals(StandIns.LINE_PASSWORD, store.loadSelectedLine()?.password)
    }

    @Test
    fun lanBypassSwitchIsSavedAndReadOnNextStart() {
        val first = StandIns.launchLoggedIn(rule)
        rule.onNodeWithContentDescription("设置").performClick()
        // onNode fails unless exactly one toggleable node is on the settings screen; the switch
        // must start on.
        rule.onNode(isToggleable()).assertIsOn().performClick()
        rule.onNode(isToggleable()).assertIsOff()
        assertFalse(store.loadBypassLanEnabled())
        // Closing the first activity and launching again shows that the off state is read back
        // from the store.
        first.close()
        StandIns.launch()
        rule.waitForText("SOCKS5 全局代理")
        rule.onNodeWithContentDescription("设置").performClick()
        rule.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun logoutStopsVpnClearsAccountAndReturnsToLogin() {
        StandIns.launchLoggedIn(rule)
        rule.click("选择线路")
        rule.click("王者荣耀")
        rule.waitForText("当前线路：王者荣耀 · 广东-深圳")
        rule.click("我的")
        rule.click("退出登录")
        rule.waitForText("使用悟空代理账号登录")
        assertFalse(store.loadSession().isLoggedIn)
        assertNull(store.loadSelectedLine())
        // Logout must send ACTION_STOP even though this test never connected; Robolectric only
        // records the started service.
        val stop = shadowOf(StandIns.context as android.app.Application).nextStartedService
        assertEquals(Socks5VpnService.ACTION_STOP, stop.action)
    }

    @Test
    fun lineSwitchIsRefusedWhileConnected() {
        val scenario = StandIns.launchLoggedIn(rule)
        // Setting the service's shared state directly makes the screen act connected without
        // running a tunnel.
        Socks5VpnService.state.value = ProxyStatus.Connected to "已连接"
        rule.waitForText("断开连接")
        rule.click("选择线路")
        rule.waitForText("请先断开连接后再切换线路。")
        rule.click("英雄联盟")
        rule.waitForIdle()
        // A line clicked while connected must not be saved.
        assertNull(store.loadSelectedLine())
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // An exact match, so this waits for the text without the final 。 that the notice above
        // has.
        rule.waitForText("请先断开连接后再切换线路")
    }

    @Test
    fun failedRefreshShowsTheSiteMessage() {
        // The site knows no such token, so baseInfo answers code 401 with 请先登录, and the app is
        // expected to show that message.
        StandIns.launch { saveSession(Session(token = "expired-token", username = StandIns.PHONE)) }
        rule.waitForText("请先登录")
    }

    @Test
    fun orderMapperAppliesGroupRulesAndPipeLines() {
        val stat = JSONObject("""{"ORDER_ID":"1","SERVER":"h","PORT":"1080","ORDER_USERNAME":"u","ORDER_STAT":"0","status":"1"}""")
        // ORDER_STAT 0 expires a Dial order even though another status field says 1.
        assertEquals("已过期", WebsiteOrderMapper.mapOrder(LineGroup.Dial, stat)?.status)
        val zero = JSONObject("""{"id":"2","host":"h","port":1080,"username":"u","state_code":"0"}""")
        // The same state_code 0 expires a Dial order but leaves a Cloud order usable, so the rule
        // depends on the group.
        assertEquals("已过期", WebsiteOrderMapper.mapOrder(LineGroup.Dial, zero)?.status)
        assertEquals("可用", WebsiteOrderMapper.mapOrder(LineGroup.Cloud, zero)?.status)
        val noId = JSONObject("""{"host":"h","port":0,"username":"u"}""")
        // An order with no id is dropped.
        assertNull(WebsiteOrderMapper.mapOrder(LineGroup.Dial, noId))
        val list = JSONObject("""{"data":{"list":["1.2.3.4|1080|acc|pw|2027-01-01","bad|line","5.6.7.8|| x |pw"]}}""")
        val items = WebsiteOrderMapper.extractArray(list)
        // Of the three pipe entries, only the first, with all five fields and a port, is expected
        // to survive.
        assertEquals(1, items.size)
        val cloud = WebsiteOrderMapper.mapOrder(LineGroup.Cloud, items[0])!!.toLine()
        assertEquals(listOf("1.2.3.4", "1080", "acc", "pw", "2027-01-01", "可用"),
            listOf(cloud.host, cloud.port.toString(), cloud.username, cloud.password, cloud.expiresAt, cloud.status))
        assertTrue(cloud.isUsable)
        // isUsable needs both a usable status and a non-empty password.
        assertFalse(cloud.copy(status = "已过期").isUsable)
        assertFalse(cloud.copy(password = "").isUsable)
    }
}
