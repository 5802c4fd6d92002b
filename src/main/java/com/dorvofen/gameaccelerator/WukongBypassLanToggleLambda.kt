/*
 * Handles a flip of the bypass-LAN switch by updating the in-memory flag and then saving it
 * through the store. When a tunnel is connected or connecting, it also posts a notice that the
 * setting was saved and takes effect after reconnecting.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.ProxyStatus

internal class WukongBypassLanToggleLambda(
    private val store: SessionStore,
    private val bypassLanEnabled: MutableState<Boolean>,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val statusMessage: MutableState<String>,
) : Function1<Boolean, Unit> {
    /**
     * When the proxy is in any other status, statusMessage is left unchanged, so earlier text
     * stays on screen.
     */
    override operator fun invoke(enabled: Boolean) {
        setBypassLanEnabled(bypassLanEnabled, enabled = enabled)
        store.saveBypassLanEnabled(enabled = enabled)
        // An active tunnel keeps its current routing until it reconnects
        if (getProxyStatus(proxyStatus) == ProxyStatus.Connected || getProxyStatus(proxyStatus) == ProxyStatus.Connecting) {
            setStatusMessage(statusMessage, "设置已保存，断开重连后生效")
        }
    }
}
