/*
 * Toggles the VPN. A Connected or Connecting status sends a stop intent to Socks5VpnService.
 * Otherwise it tries to start with the selected line. When the system still needs VPN consent, the
 * line is kept in pendingLine and the consent activity is launched, so the line is available after
 * the result arrives. Without a usable line, the status becomes Failed and a message is shown.
 */
package com.dorvofen.gameaccelerator

import android.content.Context
import android.content.Intent
import android.net.VpnService

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService

internal class ToggleVpnAction(
    private val context: Context,
    private val vpnPermissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val selectedLine: MutableState<Socks5Line?>,
    private val statusMessage: MutableState<String>,
    private val pendingLine: MutableState<Socks5Line?>,
    private val bypassLanEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Connecting counts as active, so a tap during setup stops the service rather than
        // starting it again.
        if (readProxyStatus(proxyStatus) == ProxyStatus.Connected || readProxyStatus(proxyStatus) == ProxyStatus.Connecting) {
            context.startService(Intent(context, Socks5VpnService::class.java).setAction(Socks5VpnService.ACTION_STOP))
        } else {
            val line = readSelectedLine(selectedLine)
            if (line != null && line.isUsable) {
                // VpnService.prepare returns null when consent is already granted, and otherwise
                // returns an Intent for the consent dialog.
                val intent = VpnService.prepare(context)
                if (intent != null) {
                    writePendingLine(pendingLine, line)
                    vpnPermissionLauncher.launch(intent)
                } else {
                    startVpn(context, proxyStatus, statusMessage, bypassLanEnabled, line)
                }
            } else {
                // Both a missing line and one whose isUsable is false end up here.
                writeProxyStatus(proxyStatus, ProxyStatus.Failed)
                writeStatusMessage(statusMessage, "暂无可用线路，请先选择或刷新线路")
            }
        }
    }
}
