/*
 * Lazy-list item that draws the order at the given index and calls onOpen with that same order
 * when it is clicked.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvofen.gameaccelerator.model.OrderInfo

internal class OrderListItem(
    private val items: List<OrderInfo>,
    private val onOpen: (OrderInfo) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        OrderItem(
            order = item,
            onClick = { onOpen(item) },
        )
    }
}
