/*
 * Wraps the login screen's shared states, coroutine scope and API in a no-argument callback that
 * asks refreshLoginCaptcha for a new captcha. Each call passes the same state holders, so anything
 * that reads them sees the refreshed challenge.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.data.WebsiteApi
import kotlinx.coroutines.CoroutineScope

// 重新申请验证码
internal class LoginCaptchaRefreshAction(
    private val scope: CoroutineScope,
    private val username: MutableState<String>,
    private val captcha: MutableState<String>,
    private val challengeId: MutableState<String>,
    private val captchaBytes: MutableState<ByteArray?>,
    private val captchaLoading: MutableState<Boolean>,
    private val localMessage: MutableState<String>,
    private val api: WebsiteApi
) : () -> Unit {
    override fun invoke() {
        // Passes only these eight named arguments, while submitLogin also passes two positional
        // flags.
        refreshLoginCaptcha(
            scope = scope,
            username = username,
            captcha = captcha,
            challengeId = challengeId,
            captchaBytes = captchaBytes,
            captchaLoading = captchaLoading,
            localMessage = localMessage,
            api = api
        )
    }
}
