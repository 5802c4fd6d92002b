/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.dorvofen.gameaccelerator

// 默认内容类型为空
object LineListNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
