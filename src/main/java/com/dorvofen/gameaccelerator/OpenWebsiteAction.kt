/*
 * No-argument callback that opens the site's home page in an external browser. It hands the status
 * message state to openExternalBrowser together with the fixed address.
 */
package com.dorvofen.gameaccelerator

import android.content.Context

import androidx.compose.runtime.MutableState

internal class OpenWebsiteAction(
    private val context: Context,
    private val statusMessageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        context.openExternalBrowser(
            statusMessageState = statusMessageState,
            url = "https://www.accelerator-site.example/"
        )
    }
}
