/*
 * Navigation options that pop the back stack up to and including the login route.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavOptionsBuilder

internal object LoginNavOptions {
    operator fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("login") { inclusive = true }
    }
}
