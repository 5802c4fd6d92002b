/*
 * Navigates to the "settings" route when invoked as a no-argument callback.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class OpenSettingsAction(private val nav: NavHostController) :
    () -> Unit {
    override fun invoke() {
        nav.navigate("settings")
    }
}
