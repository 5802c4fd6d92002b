/*
 * Navigation options block that pops the back stack up to and including the "forgot_password"
 * route.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavOptionsBuilder

internal class NavigateForgotPasswordOptions : Function1<NavOptionsBuilder, Unit> {
    override operator fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("forgot_password", PopUpToInclusive())
    }
}
