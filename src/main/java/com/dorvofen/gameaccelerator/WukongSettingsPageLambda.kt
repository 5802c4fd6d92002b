package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.ProxyStatus

/**
 * Navigation destination for the settings route. It needs only the bypass flag, proxy status,
 * store and status message, not the full account state.
 */
internal class WukongSettingsPageLambda(
    private var `$nav`: NavHostController,
    private var `$bypassLanEnabled$delegate`: MutableState<Boolean>,
    private var `$proxyStatus$delegate`: MutableState<ProxyStatus>,
    private var `$store`: SessionStore,
    private var `$statusMessage$delegate`: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // menuContent is null because this page has no menu.
        PageScaffold(
            title = "设置",
            onBack = WukongSettingsBackLambda(`$nav`),
            menuContent = null,
            content = { WukongSettingsContentLambda(`$bypassLanEnabled$delegate`, `$proxyStatus$delegate`, `$store`, `$statusMessage$delegate`)() },
        )
    }
}
