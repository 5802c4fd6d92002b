/*
 * Stores each password text it receives into its state holder, replacing the prior value.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterPasswordChange(
    private val passwordState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        passwordState.value = value
    }
}
