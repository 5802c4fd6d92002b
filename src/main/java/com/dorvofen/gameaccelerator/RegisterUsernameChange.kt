/*
 * Stores the raw username text; the send-code handler later trims it and uses it as the phone
 * number.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterUsernameChange(
    private val usernameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        usernameState.value = value
    }
}
