/*
 * Platform helpers for the battery-optimization exemption and for starting the VPN service with a
 * chosen line. The service's own status reports take over after startVpn returns.
 */
package com.dorvofen.gameaccelerator

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService

/**
 * True when the system already exempts this package from battery optimization.
 */
internal fun isIgnoringBatteryOptimizations(context: Context): Boolean =
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

internal fun openBatteryOptimizationSettings(context: Context) {
    // If no activity can open the settings screen, the exception is swallowed and the tap has no
    // effect.
    runCatching {
        context.startActivity(
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * Shows Connecting and hands the line to Socks5VpnService, which reports the outcome back through
 * its state.
 */
internal fun startVpn(
    context: Context,
    proxyStatus: MutableState<ProxyStatus>,
    statusMessage: MutableState<String>,
    bypassLanEnabled: MutableState<Boolean>,
    line: Socks5Line,
) {
    proxyStatus.value = ProxyStatus.Connecting
    statusMessage.value = "正在连接 ${line.name}"
    // The LAN-bypass flag is read at start time, so a later toggle applies only on the next start.
    context.startService(Socks5VpnService.startIntent(context, line, bypassLanEnabled.value))
}
