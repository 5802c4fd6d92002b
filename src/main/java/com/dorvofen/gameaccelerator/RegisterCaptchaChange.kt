/*
 * Copies each captcha text it receives into the captcha state, replacing the previous value.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterCaptchaChange(
    private val captchaState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        captchaState.value = value
    }
}
