package com.dorvofen.gameaccelerator

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Returns to [route]: pops back to it when it is on the back stack, otherwise opens it.
 */
internal fun NavHostController.navigateBack(route: String) {
    if (!popBackStack(route, inclusive = false)) navigate(route, NavigateBackOptions)
}

@JvmName("navigateBackWith")
internal fun navigateBack(nav: NavHostController, route: String) = nav.navigateBack(route)

/**
 * Opens [url] in the user's browser; when no app can show it, says so in the status message.
 */
internal fun Context.openExternalBrowser(statusMessageState: MutableState<String>, url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        statusMessageState.value = "未找到可打开链接的浏览器"
    }
}

@JvmName("openExternalBrowserFrom")
internal fun openExternalBrowser(context: Context, statusMessage: MutableState<String>, url: String) =
    context.openExternalBrowser(statusMessage, url)
