/*
 * Back action that pops the top entry off the navigation back stack.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class WukongPopBackLambda(
    private val nav: NavHostController,
) : Function0<Unit> {
    override operator fun invoke() {
        nav.popBackStack()
    }
}
