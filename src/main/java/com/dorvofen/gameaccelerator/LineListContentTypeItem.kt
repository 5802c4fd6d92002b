/*
 * Maps a list index to the content type that the supplied function gives for the line at that
 * index.
 */
package com.dorvofen.gameaccelerator

import com.dorvofen.gameaccelerator.model.Socks5Line

// 按下标取条目的内容类型
class LineListContentTypeItem(
    private val contentType: (Socks5Line) -> Any?,
    private val items: List<Socks5Line>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
