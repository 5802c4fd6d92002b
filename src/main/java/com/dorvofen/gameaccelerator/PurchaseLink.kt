/*
 * Immutable pair of a display title and a URL, compared by value.
 */
package com.dorvofen.gameaccelerator

internal data class PurchaseLink(
    val title: String,
    val url: String,
)
