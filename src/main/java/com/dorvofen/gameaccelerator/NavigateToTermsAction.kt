/*
 * No-argument callback that pushes the terms route onto the back stack.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class NavigateToTermsAction(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigate("legal/terms")
    }
}
