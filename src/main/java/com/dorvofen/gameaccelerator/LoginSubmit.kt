/*
 * Sends the username, password, challenge id and captcha code to the API and acts on the Result.
 * On success it clears the message and hands the session to onLoginSuccess. On failure it shows
 * the error and asks for a fresh captcha. loginLoading is set to false after either branch.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.Session
import kotlinx.coroutines.CoroutineScope

// 提交登录请求；登录失败必须立即更换验证码
internal suspend fun submitLogin(
    api: WebsiteApi,
    username: MutableState<String>,
    password: MutableState<String>,
    challengeId: MutableState<String>,
    captcha: MutableState<String>,
    onLoginSuccess: (Session) -> Unit,
    localMessage: MutableState<String>,
    scope: CoroutineScope,
    captchaBytes: MutableState<ByteArray?>,
    captchaLoading: MutableState<Boolean>,
    loginLoading: MutableState<Boolean>
) {
    // The username and captcha are trimmed, but the password is sent as typed, so spaces in it
    // count.
    api.login(
        username = username.value.trim(),
        password = password.value,
        challengeId = challengeId.value,
        captchaCode = captcha.value.trim()
    ).onSuccess {
        localMessage.value = ""
        onLoginSuccess(it)
    }.onFailure {
        // Uses a fixed message when the exception carries none.
        localMessage.value = it.message ?: "登录失败"
        refreshLoginCaptcha(
            scope = scope,
            username = username,
            captcha = captcha,
            challengeId = challengeId,
            captchaBytes = captchaBytes,
            captchaLoading = captchaLoading,
            localMessage = localMessage,
            api = api,
            true,
            false
        )
    }
    loginLoading.value = false
}
