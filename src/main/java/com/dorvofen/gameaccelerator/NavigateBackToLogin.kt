/*
 * Wraps the controller in a no-argument callback that calls navigateBack with the "login" route.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class NavigateBackToLogin(
    private val nav: NavHostController
) : Function0<Unit> {
    override operator fun invoke() {
        navigateBack(nav, "login")
    }
}
