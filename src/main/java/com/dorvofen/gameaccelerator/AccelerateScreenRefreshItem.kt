/*
 * Renders the order-line refresh button as a lazy-list item.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * While loading is true, the label shows its in-progress text and false is passed as the second
 * argument.
 */
@Composable
internal fun LazyItemScope.AccelerateScreenRefreshItem(loading: Boolean, onRefresh: () -> Unit) = SecondaryButton(if (loading) "正在刷新订单线路" else "刷新订单线路", !loading, onClick = onRefresh)
