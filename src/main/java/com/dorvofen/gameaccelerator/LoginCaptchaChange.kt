/*
 * A text-change callback that stores each new text in the captcha state as typed.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

// 同步验证码输入
internal class LoginCaptchaChange(
    private val captcha: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        captcha.value = text
    }
}
