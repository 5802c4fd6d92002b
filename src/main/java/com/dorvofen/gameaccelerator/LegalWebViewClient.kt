/*
 * WebViewClient that feeds two Compose states. A finished page clears loading. An error on the
 * main frame, or one without a request, also clears loading and marks the page failed. Errors from
 * sub-resources are ignored.
 */
package com.dorvofen.gameaccelerator

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

internal class LegalWebViewClient(
    private val loadingState: MutableState<Boolean>,
    private val failedState: MutableState<Boolean>
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        setLegalLoading(loadingState, false)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        if (request == null || request.isForMainFrame) {
            setLegalLoading(loadingState, false)
            setLegalFailed(failedState, true)
        }
    }
}
