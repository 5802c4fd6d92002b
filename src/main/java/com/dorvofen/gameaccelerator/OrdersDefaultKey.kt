/*
 * Key function that ignores its argument and always returns null.
 */
package com.dorvofen.gameaccelerator

internal object OrdersDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Nothing? = null
}
