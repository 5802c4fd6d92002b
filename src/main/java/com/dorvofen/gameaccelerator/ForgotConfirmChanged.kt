/*
 * Text-change handler that writes each new confirmation entry into its state through
 * setForgotConfirm.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotConfirmChanged(
    private val confirmState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        setForgotConfirm(confirmState, text)
    }
}
