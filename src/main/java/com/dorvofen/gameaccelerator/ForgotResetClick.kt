/*
 * Validates the forgot-password form held in five text states and passes the values to onReset
 * only when every check passes. Checks run in a fixed order, and only the first failing check's
 * message is sent to onMessage.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotResetClick(
    private val onMessage: (String) -> Unit,
    private val onReset: (String, String, String, String) -> Unit,
    private val phoneState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val confirmState: MutableState<String>,
    private val captchaState: MutableState<String>,
    private val phoneCodeState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val message = when {
            getForgotPhone(phoneState).isBlank() -> "请输入手机号码"
            getForgotPassword(passwordState).isBlank() -> "请输入新密码"
            // Runs after the blank check, so a 5- or 21-character password fails here; length
            // counts the untrimmed text.
            getForgotPassword(passwordState).length !in 6..20 -> "密码长度6-20位"
            getForgotPassword(passwordState) != getForgotConfirm(confirmState) -> "两次密码不一致"
            getForgotCaptcha(captchaState).isBlank() -> "请输入图形验证码"
            getForgotPhoneCode(phoneCodeState).isBlank() -> "请输入短信验证码"
            else -> ""
        }
        if (message.isNotBlank()) {
            onMessage(message)
            return
        }
        // Clears any earlier error message before the reset is requested.
        onMessage("")
        // Phone, SMS code and captcha are trimmed, but the password is sent exactly as typed.
        onReset(
            getForgotPhone(phoneState).trim(),
            getForgotPassword(passwordState),
            getForgotPhoneCode(phoneCodeState).trim(),
            getForgotCaptcha(captchaState).trim()
        )
    }
}
