/*
 * Shows the privacy policy page: a titled PageScaffold whose body is the prebuilt
 * ComposableSingletons.privacyPage content.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.model.Session

internal class PrivacyRouteContent(private val nav: NavHostController, private val session: MutableState<Session>) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The back target is chosen when the button is pressed, not when the page is composed. If
        // session.value.isLoggedIn is true, back goes to "profile"; otherwise it goes to "login".
        PageScaffold("隐私政策", { nav.navigateBack(if (session.value.isLoggedIn) "profile" else "login") }, content = ComposableSingletons.privacyPage)
    }
}
