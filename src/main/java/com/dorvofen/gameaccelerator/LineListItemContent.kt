/*
 * Renders one line row by index and marks it selected when its selectionKey equals selectedKey.
 * The shared selectingLine flag lets only the first click start a selection, and this class never
 * resets the flag.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorvofen.gameaccelerator.model.Socks5Line

// 节点行；选择进行中时忽略重复点击
class LineListItemContent(
    private val items: List<Socks5Line>,
    private val selectedKey: String,
    private val connected: Boolean,
    private val onSelect: (Socks5Line) -> Unit,
    private val selectingLine: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // Remembered per onSelect and line, so recomposition keeps the same click lambda for the
        // same row.
        val onClick = remember(onSelect, line) {
            {
                if (!selectingLine.value) {
                    selectingLine.value = true
                    onSelect(line)
                }
            }
        }
        // The third argument is true while connected or while any selection is pending.
        LineItem(
            line,
            line.selectionKey == selectedKey,
            connected || selectingLine.value,
            onClick
        )
    }
}
