/*
 * Text-change handler that writes each new password entry into its state through
 * setForgotPassword.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotPasswordChanged(
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        setForgotPassword(passwordState, text)
    }
}
