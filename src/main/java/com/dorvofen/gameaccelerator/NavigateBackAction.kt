/*
 * Wraps a call to navigateBack with the "profile" route as a no-argument callback.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class NavigateBackAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigateBack("profile")
    }
}
