/*
 * Adapts a per-item key function into a lookup by index over the list.
 */
package com.dorvofen.gameaccelerator

internal class OrderKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
