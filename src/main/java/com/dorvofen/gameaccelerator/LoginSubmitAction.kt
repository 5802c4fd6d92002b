/*
 * Validates the login form held in Compose state and starts the submit coroutine only when every
 * field passes. Invoking it as a () -> Unit runs the checks in a fixed order and writes the first
 * failure into the local message state. Otherwise it clears that message, raises the loading flag
 * and launches LoginSubmitBlock on the given scope, handing it the same states, API and success
 * callback.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginSubmitAction(
    private val scope: CoroutineScope,
    private val usernameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val challengeIdState: MutableState<String>,
    private val captchaState: MutableState<String>,
    private val agreedState: MutableState<Boolean>,
    private val localMessageState: MutableState<String>,
    private val loginLoadingState: MutableState<Boolean>,
    private val api: WebsiteApi,
    private val onLoginSuccess: (Session) -> Unit,
    private val captchaBytesState: MutableState<ByteArray?>,
    private val captchaLoadingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Checks run top to bottom and the first match wins. For example, with a blank username
        // and an unchecked agreement, only the username prompt is shown. An empty string means
        // every check passed.
        val validationMessage = when {
            loginScreenUsername(usernameState).isBlank() -> "请输入悟空代理手机号"
            loginScreenPassword(passwordState).isBlank() -> "请输入密码"
            loginScreenChallengeId(challengeIdState).isBlank() -> "请先获取图形验证码"
            loginScreenCaptcha(captchaState).isBlank() -> "请输入图形验证码"
            !loginScreenAgreed(agreedState) -> "请先阅读并同意相关协议"
            else -> ""
        }
        if (validationMessage.isNotBlank()) {
            setLoginScreenLocalMessage(localMessageState, validationMessage)
            return
        }

        // Clears any earlier validation text and sets loading before launch is called, so both are
        // already in place when the coroutine is started.
        setLoginScreenLocalMessage(localMessageState, "")
        setLoginScreenLoading(loginLoadingState, true)
        scope.launch(
            block = LoginSubmitBlock(
                api = api,
                usernameState = usernameState,
                passwordState = passwordState,
                challengeIdState = challengeIdState,
                captchaState = captchaState,
                onLoginSuccess = onLoginSuccess,
                localMessageState = localMessageState,
                scope = scope,
                captchaBytesState = captchaBytesState,
                captchaLoadingState = captchaLoadingState,
                loginLoadingState = loginLoadingState,
            ),
        )
    }
}
