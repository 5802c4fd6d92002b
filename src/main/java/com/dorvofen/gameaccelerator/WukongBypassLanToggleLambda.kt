package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.ProxyStatus

/**
 * Saves the LAN bypass choice both in state and in the store, so the screen and the next launch
 * agree.
 */
internal class WukongBypassLanToggleLambda(
    private var `$store`: SessionStore,
    private var `$bypassLanEnabled$delegate`: MutableState<Boolean>,
    private var `$proxyStatus$delegate`: MutableState<ProxyStatus>,
    private var `$statusMessage$delegate`: MutableState<String>,
) : Function1<Boolean, Unit> {
    override operator fun invoke(enabled: Boolean) {
        setBypassLanEnabled(`$bypassLanEnabled$delegate`, enabled = enabled)
        // The store is written even while a tunnel runs. The new value takes effect on the next
        // connect.
        `$store`.saveBypassLanEnabled(enabled = enabled)
        // An active tunnel keeps its current routing until it reconnects
        if (getProxyStatus(`$proxyStatus$delegate`) == ProxyStatus.Connected || getProxyStatus(`$proxyStatus$delegate`) == ProxyStatus.Connecting) {
            // A tunnel that is connecting counts the same as a connected one, because either way
            // it was built with the old routing.
            setStatusMessage(`$statusMessage$delegate`, "设置已保存，断开重连后生效")
        }
    }
}
