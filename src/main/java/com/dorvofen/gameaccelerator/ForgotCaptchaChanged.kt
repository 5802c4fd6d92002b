/*
 * Text-change handler that writes each new captcha entry into its state through setForgotCaptcha.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotCaptchaChanged(
    private val captchaState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        setForgotCaptcha(captchaState, text)
    }
}
