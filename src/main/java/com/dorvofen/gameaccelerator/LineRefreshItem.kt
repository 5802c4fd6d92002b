/*
 * Lazy-list item with a refresh button that is disabled and relabelled while loading. While
 * connected, it also shows a notice to disconnect before switching lines.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LineRefreshItem(
    loading: Boolean,
    onRefresh: () -> Unit,
    connected: Boolean
) {
    SecondaryButton(
        text = if (loading) "正在刷新线路" else "刷新线路",
        enabled = !loading,
        onClick = onRefresh
    )
    if (connected) {
        Notice("请先断开连接后再切换线路。")
    }
}
