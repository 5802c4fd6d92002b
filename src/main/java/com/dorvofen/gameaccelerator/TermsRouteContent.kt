/*
 * Shows the terms of use page: a titled PageScaffold around the static
 * ComposableSingletons.termsPage content.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.model.Session

internal class TermsRouteContent(private val nav: NavHostController, private val session: MutableState<Session>) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The back destination depends on login state at press time. With isLoggedIn true it is
        // "profile"; with false it is "login".
        PageScaffold("使用条款", { nav.navigateBack(if (session.value.isLoggedIn) "profile" else "login") }, content = ComposableSingletons.termsPage)
    }
}
