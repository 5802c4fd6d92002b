/*
 * Renders the settings screen from the shared bypass-LAN flag and proxy status, and wires its
 * switch to WukongBypassLanToggleLambda using the same holders.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.ProxyStatus

internal class WukongSettingsContentLambda(
    private val bypassLanEnabled: MutableState<Boolean>,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val store: SessionStore,
    private val statusMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        SettingsScreen(
            bypassLanEnabled = getBypassLanEnabled(bypassLanEnabled),
            vpnRunning = getProxyStatus(proxyStatus) == ProxyStatus.Connected || getProxyStatus(proxyStatus) == ProxyStatus.Connecting,
            onBypassLanChange = WukongBypassLanToggleLambda(store, bypassLanEnabled, proxyStatus, statusMessage),
        )
    }
}
