/*
 * No-argument callback that returns the navigation controller to the profile route through
 * navigateBack.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class NavigateBackToProfile(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigateBack("profile")
    }
}
