/*
 * Builds the settings destination as a page scaffold titled "设置" with no menu. Its back action
 * returns to the accelerate route, and its body is the settings content built from the shared
 * bypass-LAN flag, proxy status, store and status message. Because those are shared holders,
 * changes made here appear on the accelerate screen.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.ProxyStatus

internal class WukongSettingsPageLambda(
    private val nav: NavHostController,
    private val bypassLanEnabled: MutableState<Boolean>,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val store: SessionStore,
    private val statusMessage: MutableState<String>,
) {
    /**
     * The content block builds a fresh WukongSettingsContentLambda each time it runs. That object
     * keeps only references, so no setting is lost when it is rebuilt.
     */
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // menuContent is null because this page has no menu.
        PageScaffold(
            title = "设置",
            onBack = WukongSettingsBackLambda(nav),
            menuContent = null,
            content = { WukongSettingsContentLambda(bypassLanEnabled, proxyStatus, store, statusMessage)() },
        )
    }
}
