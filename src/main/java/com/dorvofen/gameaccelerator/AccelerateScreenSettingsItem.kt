/*
 * Renders the accelerate screen's title row as a lazy-list item, with a settings icon and label
 * that call onSettings.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AccelerateScreenSettingsItem(onSettings: () -> Unit) = TopTitle("加速", "SOCKS5 全局代理", Icons.Default.Settings, "设置", onSettings)
