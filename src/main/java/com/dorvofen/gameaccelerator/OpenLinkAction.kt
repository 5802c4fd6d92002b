/*
 * Opens whatever URL it is given in an external browser, with statusMessage passed along to
 * openExternalBrowser.
 */
package com.dorvofen.gameaccelerator

import android.content.Context

import androidx.compose.runtime.MutableState

internal class OpenLinkAction(
    private val context: Context,
    private val statusMessage: MutableState<String>
) : (String) -> Unit {
    override fun invoke(url: String) {
        openExternalBrowser(context, statusMessage, url)
    }
}
