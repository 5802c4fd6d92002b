/*
 * Opens a fixed web page in an external browser, adding the current epoch milliseconds to the
 * query so each open uses a distinct URL.
 */
package com.dorvofen.gameaccelerator

import android.content.Context

import androidx.compose.runtime.MutableState

internal class OpenIpCheckAction(private val context: Context, private val statusMessage: MutableState<String>) :
    () -> Unit {
    override fun invoke() {
        openExternalBrowser(context, statusMessage, "https://ip.accelerator-site.example/?refresh=${System.currentTimeMillis()}")
    }
}
