/*
 * Adapts a String MutableState into a one-argument callback that stores each message through
 * setForgotMessage.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class ForgotMessageSink(
    private val forgotMessageState: MutableState<String>
) : Function1<String, Unit> {
    override operator fun invoke(message: String) {
        setForgotMessage(forgotMessageState, message)
    }
}
