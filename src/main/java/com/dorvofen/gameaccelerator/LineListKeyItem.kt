/*
 * Maps a list index to the key that the supplied function gives for the line at that index.
 */
package com.dorvofen.gameaccelerator

import com.dorvofen.gameaccelerator.model.Socks5Line

// 按下标取条目的 key
class LineListKeyItem(
    private val key: (Socks5Line) -> Any,
    private val items: List<Socks5Line>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
