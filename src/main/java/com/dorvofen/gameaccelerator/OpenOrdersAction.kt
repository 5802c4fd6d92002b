/*
 * Navigates the held controller to the "orders" route each time it is invoked as a no-argument
 * function.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class OpenOrdersAction(private val nav: NavHostController) : () -> Unit {
    override operator fun invoke() {
        nav.navigate("orders")
    }
}
