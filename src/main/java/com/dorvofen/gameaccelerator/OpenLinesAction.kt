/*
 * Navigates to the "lines" route when invoked as a no-argument callback.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class OpenLinesAction(private val nav: NavHostController) :
    () -> Unit {
    override fun invoke() {
        nav.navigate("lines")
    }
}
