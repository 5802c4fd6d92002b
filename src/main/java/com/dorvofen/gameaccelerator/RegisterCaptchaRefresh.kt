/*
 * Adds one to the captcha version on each call, the same bump the send-code handler makes.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class RegisterCaptchaRefresh(
    private val captchaVersionState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        captchaVersionState.value = captchaVersionState.value + 1
    }
}
