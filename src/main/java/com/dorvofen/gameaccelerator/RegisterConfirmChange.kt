/*
 * Stores each confirm text it receives into its state holder, replacing the prior value.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterConfirmChange(
    private val confirmState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        confirmState.value = value
    }
}
