/*
 * Shows the violation rules page: a titled PageScaffold around the static
 * ComposableSingletons.violationPage content.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.model.Session

internal class RulesRouteContent(private val nav: NavHostController, private val session: MutableState<Session>) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The lambda reads session.value on each press. A user who is logged in goes back to
        // "profile", and anyone else goes back to "login".
        PageScaffold("违规说明", { nav.navigateBack(if (session.value.isLoggedIn) "profile" else "login") }, content = ComposableSingletons.violationPage)
    }
}
