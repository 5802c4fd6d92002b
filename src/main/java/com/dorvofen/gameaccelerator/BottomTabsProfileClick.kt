/*
 * Runs the optional profile callback, if set, then navigates to the "profile" route with the
 * bottom-tab navigation options.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class BottomTabsProfileClick(
    private val onProfileClick: (() -> Unit)?,
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        onProfileClick?.invoke()
        nav.navigate("profile", builder = BottomTabsTabOptions)
    }
}
