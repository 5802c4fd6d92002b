/*
 * Stores each phone code text it receives into its state holder, replacing the prior value.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterPhoneCodeChange(
    private val phoneCodeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        phoneCodeState.value = value
    }
}
