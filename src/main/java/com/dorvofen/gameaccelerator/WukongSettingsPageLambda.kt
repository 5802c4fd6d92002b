package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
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
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
        p2: Composer?,
        `$changed`: Int,
    ) {
        // menuContent is null because this page has no menu. $default = 4 tells the scaffold to
        // use its own default for one parameter. $changed = 3078 is passed through unchanged.
        PageScaffold(
            title = "设置",
            onBack = WukongSettingsBackLambda(`$nav`),
            menuContent = null,
            content = WukongSettingsContentLambda(`$bypassLanEnabled$delegate`, `$proxyStatus$delegate`, `$store`, `$statusMessage$delegate`),
            `$composer` = p2,
            `$changed` = 3078,
            `$default` = 4,
        )
    }
}
