package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

/**
 * Stores the SMS code as typed, with no trimming or length check.
 */
internal class RegisterPhoneCodeChange(
    private val phoneCodeDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val phoneCodeDelegate = phoneCodeDelegate
        phoneCodeDelegate.value = value
    }
}
