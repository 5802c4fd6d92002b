/*
 * A username-change callback that ignores text equal to the current name. On a real change it
 * stores the new name and calls clearCaptcha, so the captcha and challenge from the old name are
 * discarded before another login.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

// 用户变化后旧验证码作废
internal class LoginUsernameChange(
    private val username: MutableState<String>,
    private val captcha: MutableState<String>,
    private val challengeId: MutableState<String>,
    private val captchaBytes: MutableState<ByteArray?>,
    private val captchaLoading: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(text: String) {
        if (username.value != text) {
            username.value = text
            clearCaptcha(
                captcha = captcha,
                challengeId = challengeId,
                captchaBytes = captchaBytes,
                captchaLoading = captchaLoading
            )
        }
    }
}
