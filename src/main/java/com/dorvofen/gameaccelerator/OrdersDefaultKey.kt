package com.dorvofen.gameaccelerator

/**
 * Returns null for every item, so items get no explicit key.
 */
private object OrdersDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Nothing? = null
}
