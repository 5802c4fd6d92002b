/*
 * Handles sending a registration SMS code. It first checks the phone and captcha fields, then asks
 * the website API in a coroutine to send the code and reports every outcome through onMessage.
 * Success sets the countdown to 120, and both success and failure bump the captcha version.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.WebsiteApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RegisterSendCodeClick(
    private val onMessage: (String) -> Unit,
    private val scope: CoroutineScope,
    private val usernameState: MutableState<String>,
    private val captchaState: MutableState<String>,
    private val api: WebsiteApi,
    private val countdownState: MutableState<Int>,
    private val captchaVersionState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        val phone = usernameState.value.trim()
        if (phone.isBlank()) {
            onMessage("请输入手机号")
        } else {
            if (captchaState.value.isBlank()) {
                onMessage("请输入图形验证码")
            } else {
                // Replaces any earlier validation message with an empty one before the request
                // starts.
                onMessage("")
                scope.launch {
                    val result = api.sendRegisterPhoneCode(phone, captchaState.value.trim())
                    if (result.isSuccess) {
                        onMessage("短信验证码已发送，请留意短信")
                        // Start the resend countdown and show a fresh captcha image
                        countdownState.value = 120
                        captchaVersionState.value = captchaVersionState.value + 1
                    }
                    // A failed result shows the exception's message, or a fallback text when that
                    // message is null, and it also bumps the captcha version.
                    result.exceptionOrNull()?.let { error ->
                        onMessage(error.message ?: "短信验证码发送失败")
                        captchaVersionState.value = captchaVersionState.value + 1
                    }
                }
            }
        }
    }
}
