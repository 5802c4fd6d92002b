/*
 * Requests a password-reset SMS code for the entered phone once the phone and captcha fields are
 * non-blank. The request runs in the given coroutine scope. On success it posts a notice and sets
 * the countdown to 120. On failure it shows the error. In both cases the captcha version is
 * incremented.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.WebsiteApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ForgotSendClick(
    private val onMessage: (String) -> Unit,
    private val scope: CoroutineScope,
    private val phoneState: MutableState<String>,
    private val captchaState: MutableState<String>,
    private val api: WebsiteApi,
    private val countdownState: MutableState<Int>,
    private val captchaVersionState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        val phone = getForgotPhone(phoneState).trim()
        if (phone.isBlank()) {
            onMessage("请输入手机号码")
            return
        }
        if (getForgotCaptcha(captchaState).isBlank()) {
            onMessage("请输入图形验证码")
            return
        }
        onMessage("")
        scope.launch {
            // The captcha state is read again inside the coroutine and trimmed, so the value at
            // the time the coroutine runs is the one sent.
            val result = api.sendForgetPhoneCode(phone, getForgotCaptcha(captchaState).trim())
            if (result.isSuccess) {
                onMessage("短信验证码已发送，请留意短信")
                setCountdown(countdownState, 120)
                setCaptchaVersion(captchaVersionState, getCaptchaVersion(captchaVersionState) + 1)
            }
            // Only reached with an exception on failure; a null message falls back to the default
            // failure text.
            result.exceptionOrNull()?.let { error ->
                onMessage(error.message ?: "短信验证码发送失败")
                setCaptchaVersion(captchaVersionState, getCaptchaVersion(captchaVersionState) + 1)
            }
        }
    }
}
