/*
 * Navigation options that set launchSingleTop, avoiding a duplicate copy of the top destination.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavOptionsBuilder

internal object NavigateBackOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
