/*
 * Returns a callback that opens the "accelerate" route with BottomTabsNavigateOptions applied.
 */
package com.dorvofen.gameaccelerator

import androidx.navigation.NavHostController

internal fun BottomTabsNavigateAction(nav: NavHostController): () -> Unit = { nav.navigate("accelerate", BottomTabsNavigateOptions) }
