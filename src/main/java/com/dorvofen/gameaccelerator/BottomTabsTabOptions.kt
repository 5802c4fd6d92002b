/*
 * Holds the same single-top setting as BottomTabsNavigateOptions, kept as a separate value.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavOptionsBuilder

internal val BottomTabsTabOptions: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }
