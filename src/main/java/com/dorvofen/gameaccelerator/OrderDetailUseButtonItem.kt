/*
 * Lazy-list item with a primary button that calls onUse. The button is disabled whenever connected
 * is true.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OrderDetailUseButtonItem(
    private val connected: Boolean,
    private val onUse: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        PrimaryButton(
            text = "设为当前线路",
            enabled = !connected,
            onClick = onUse,
        )
    }
}
