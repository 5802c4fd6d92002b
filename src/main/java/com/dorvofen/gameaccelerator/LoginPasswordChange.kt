/*
 * A callback that copies each new password text into the shared password state without trimming
 * it.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

// 同步密码输入
internal class LoginPasswordChange(
    private val password: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        password.value = text
    }
}
