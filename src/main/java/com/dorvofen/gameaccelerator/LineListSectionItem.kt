/*
 * Draws a section header for one LineGroupOrders entry by passing its group to EmptyGroup inside a
 * lazy list item.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvofen.gameaccelerator.model.LineGroupOrders

// 节点区域标题
internal class LineListSectionItem(
    private val section: LineGroupOrders
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyGroup(section.group)
    }
}
