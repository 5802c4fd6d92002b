/*
 * Refresh handler that raises the captcha version state by one, for example 3 becomes 4.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotCaptchaRefresh(
    private val captchaVersionState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        setCaptchaVersion(captchaVersionState, getCaptchaVersion(captchaVersionState) + 1)
    }
}
