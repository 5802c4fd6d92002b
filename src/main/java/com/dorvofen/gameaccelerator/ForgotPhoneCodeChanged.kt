/*
 * Text-change handler that writes each new SMS code entry into its state through
 * setForgotPhoneCode.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotPhoneCodeChanged(
    private val phoneCodeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        setForgotPhoneCode(phoneCodeState, text)
    }
}
