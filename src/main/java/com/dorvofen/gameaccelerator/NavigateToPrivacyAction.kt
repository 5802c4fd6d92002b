/*
 * No-argument callback that pushes the privacy policy route onto the back stack.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class NavigateToPrivacyAction(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigate("legal/privacy")
    }
}
