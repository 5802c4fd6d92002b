/*
 * Writes each Boolean it receives into the agreed state holder, replacing the previous value.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterAgreedChange(
    private val agreedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        agreedState.value = value
    }
}
