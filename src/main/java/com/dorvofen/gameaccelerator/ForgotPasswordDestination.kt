/*
 * Renders the password-reset screen for this route and sends the reset request when the form is
 * submitted. The shared forgotMessage state both supplies the screen's message and is cleared
 * before each request. On success, a message is passed to the login screen through loginMessage
 * and navigation moves to "login". On failure, the error text is shown on the reset form.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorvofen.gameaccelerator.data.WebsiteApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ForgotPasswordDestination(
    private val api: WebsiteApi,
    private val forgotMessage: MutableState<String>,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val loginMessage: MutableState<String>
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        ForgotPasswordScreen(
            api = api,
            message = readForgotMessage(forgotMessage),
            onMessage = remember { ForgotMessageSink(forgotMessage) },
            onBack = NavigateBackToLogin(nav),
            // The fourth value from the screen is not needed for the reset request
            onReset = { phone, password, code, _ ->
                writeForgotMessage(forgotMessage, "")
                scope.launch {
                    // The request runs in the injected scope rather than in composition. A blank
                    // success message from the server is replaced with a fixed default before it
                    // is stored for the login screen.
                    api.forgetPassword(phone, password, code).onSuccess { msg ->
                        writeLoginMessage(loginMessage, msg.ifBlank { "密码重置成功，请重新登录" })
                        // Clearing here keeps the reset form from showing stale text if it is
                        // opened again.
                        writeForgotMessage(forgotMessage, "")
                        // Popping "forgot_password" inclusively keeps back from login returning
                        // to the reset form.
                        nav.navigate("login", NavigateForgotPasswordOptions())
                    }.onFailure {
                        // When the exception has no message, a fixed failure text is shown and the
                        // user stays on this form.
                        writeForgotMessage(forgotMessage, it.message ?: "密码重置失败")
                    }
                }
            }
        )
    }
}
