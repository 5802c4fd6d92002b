/*
 * Wraps popBackStack as a plain callback, discarding its Boolean result.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class PopBackAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
