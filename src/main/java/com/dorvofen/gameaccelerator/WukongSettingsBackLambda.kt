/*
 * Back action for settings that hands the "accelerate" route to navigateBack on the controller.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal class WukongSettingsBackLambda(
    private val nav: NavHostController,
) : Function0<Unit> {
    override operator fun invoke() {
        nav.navigateBack(route = "accelerate")
    }
}
