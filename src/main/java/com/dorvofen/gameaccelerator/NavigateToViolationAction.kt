/*
 * No-argument callback that pushes the violation policy route onto the back stack.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class NavigateToViolationAction(
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        nav.navigate("legal/violation")
    }
}
