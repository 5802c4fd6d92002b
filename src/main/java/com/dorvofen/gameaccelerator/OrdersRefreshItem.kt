/*
 * Lazy-list item with a refresh button. While loading, the button shows an in-progress label and
 * is disabled, so onRefresh cannot fire again mid-refresh.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OrdersRefreshItem(
    private val loading: Boolean,
    private val onRefresh: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SecondaryButton(
            text = if (loading) "正在刷新订单" else "刷新订单",
            enabled = !loading,
            onClick = onRefresh,
        )
    }
}
