/*
 * Text-change handler that writes each new phone entry into its state through setForgotPhone.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotPhoneChanged(
    private val phoneState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        setForgotPhone(phoneState, text)
    }
}
