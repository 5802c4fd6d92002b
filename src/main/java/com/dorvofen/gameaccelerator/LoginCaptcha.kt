package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drops the current challenge and asks the site for a new one for the typed phone. keepMessage
 * leaves the shown message alone (a failed login's reason stays visible); reportFailure shows why
 * no challenge came.
 */
internal fun refreshLoginCaptcha(
    scope: CoroutineScope,
    username: MutableState<String>,
    captcha: MutableState<String>,
    challengeId: MutableState<String>,
    captchaBytes: MutableState<ByteArray?>,
    captchaLoading: MutableState<Boolean>,
    localMessage: MutableState<String>,
    api: WebsiteApi,
    keepMessage: Boolean = false,
    reportFailure: Boolean = true,
) {
    clearCaptcha(captcha, challengeId, captchaBytes, captchaLoading)
    val phone = username.value.trim()
    if (phone.isBlank()) {
        if (reportFailure) localMessage.value = "请输入悟空代理手机号"
        return
    }
    if (!keepMessage) localMessage.value = ""
    captchaLoading.value = true
    scope.launch {
        api.fetchLoginCaptcha(phone)
            .onSuccess {
                // A challenge for a phone that has since been edited is not shown.
                if (username.value.trim() == phone) {
                    challengeId.value = it.challengeId
                    captchaBytes.value = it.imageBytes
                }
            }
            .onFailure { if (reportFailure) localMessage.value = it.message ?: "图形验证码获取失败" }
        captchaLoading.value = false
    }
}

internal fun clearCaptcha(
    captcha: MutableState<String>,
    challengeId: MutableState<String>,
    captchaBytes: MutableState<ByteArray?>,
    captchaLoading: MutableState<Boolean>,
) {
    captcha.value = ""
    challengeId.value = ""
    captchaBytes.value = null
    captchaLoading.value = false
}

/** The coroutine that LoginSubmitAction launches: one submitLogin run over the login form's states. */
internal fun LoginSubmitBlock(
    api: WebsiteApi,
    usernameState: MutableState<String>,
    passwordState: MutableState<String>,
    challengeIdState: MutableState<String>,
    captchaState: MutableState<String>,
    onLoginSuccess: (Session) -> Unit,
    localMessageState: MutableState<String>,
    scope: CoroutineScope,
    captchaBytesState: MutableState<ByteArray?>,
    captchaLoadingState: MutableState<Boolean>,
    loginLoadingState: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    submitLogin(
        api, usernameState, passwordState, challengeIdState, captchaState, onLoginSuccess,
        localMessageState, scope, captchaBytesState, captchaLoadingState, loginLoadingState
    )
}
