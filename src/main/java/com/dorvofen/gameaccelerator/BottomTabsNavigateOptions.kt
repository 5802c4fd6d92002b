/*
 * Single-top navigation reuses the destination instead of stacking a duplicate when it is already
 * on top.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavOptionsBuilder

internal val BottomTabsNavigateOptions: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }
