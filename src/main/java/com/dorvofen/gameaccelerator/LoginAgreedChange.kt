/*
 * A callback that copies each new checked value into the shared agreed state.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

// 同步协议勾选状态
internal class LoginAgreedChange(
    private val agreed: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        agreed.value = checked
    }
}
