/*
 * Lazy-list header for a line group that shows the group title and the number of lines, for
 * example 3 lines give "3 条".
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.Socks5Line

@Composable
internal fun LazyItemScope.LineGroupHeaderItem(
    section: LineGroupOrders,
    lines: List<Socks5Line>
) {
    GroupHeader(section.group.title, "${lines.size} 条")
}
