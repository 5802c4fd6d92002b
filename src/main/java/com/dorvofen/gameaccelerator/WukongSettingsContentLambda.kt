package com.dorvofen.gameaccelerator

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.ProxyStatus

/**
 * Settings body. A running VPN means Connected or Connecting, matching the check in the bypass
 * toggle.
 */
internal class WukongSettingsContentLambda(
    private var `$bypassLanEnabled$delegate`: MutableState<Boolean>,
    private var `$proxyStatus$delegate`: MutableState<ProxyStatus>,
    private var `$store`: SessionStore,
    private var `$statusMessage$delegate`: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The toggle is rebuilt on every composition from the same holders, so its writes always
        // reach the shared state.
        SettingsScreen(
            bypassLanEnabled = getBypassLanEnabled(`$bypassLanEnabled$delegate`),
            vpnRunning = getProxyStatus(`$proxyStatus$delegate`) == ProxyStatus.Connected || getProxyStatus(`$proxyStatus$delegate`) == ProxyStatus.Connecting,
            onBypassLanChange = WukongBypassLanToggleLambda(`$store`, `$bypassLanEnabled$delegate`, `$proxyStatus$delegate`, `$statusMessage$delegate`),
        )
    }
}
