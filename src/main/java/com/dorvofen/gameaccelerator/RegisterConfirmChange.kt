package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

/**
 * Stores the confirmation exactly as typed. No comparison with the password is made here.
 */
internal class RegisterConfirmChange(
    private val confirmDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val confirmDelegate = confirmDelegate
        confirmDelegate.value = value
    }
}
