/*
 * Holds login state; it counts as logged in only when token is non-blank.
 */
package com.dorvofen.gameaccelerator.model

data class Session(
    val token: String = "",
    val username: String = "",
    val cookie: String = ""
) {
    val isLoggedIn: Boolean get() = token.isNotBlank()
}
