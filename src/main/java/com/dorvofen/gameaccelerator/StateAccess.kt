package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import com.dorvofen.gameaccelerator.model.ActualIpInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line

// Named reads and writes of the app's state holders, as the route and action classes call them.

internal fun getProxyStatus(state: MutableState<ProxyStatus>): ProxyStatus = state.value
internal fun readProxyStatus(state: MutableState<ProxyStatus>): ProxyStatus = state.value
internal fun currentProxyStatus(state: MutableState<ProxyStatus>): ProxyStatus = state.value
internal fun writeProxyStatus(state: MutableState<ProxyStatus>, value: ProxyStatus) { state.value = value }

internal fun getStatusMessage(state: MutableState<String>): String = state.value
internal fun setStatusMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun showStatusMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun writeStatusMessage(state: MutableState<String>, value: String) { state.value = value }

internal fun getSelectedLine(state: MutableState<Socks5Line?>): Socks5Line? = state.value
internal fun readSelectedLine(state: MutableState<Socks5Line?>): Socks5Line? = state.value
internal fun selectLine(state: MutableState<Socks5Line?>, line: Socks5Line) { state.value = line }
internal fun writePendingLine(state: MutableState<Socks5Line?>, line: Socks5Line) { state.value = line }

internal fun getAccountLoading(state: MutableState<Boolean>): Boolean = state.value
internal fun isAccountLoading(state: MutableState<Boolean>): Boolean = state.value
internal fun getActualIpInfo(state: MutableState<ActualIpInfo?>): ActualIpInfo? = state.value
internal fun getActualIpLoading(state: MutableState<Boolean>): Boolean = state.value
internal fun getActualIpFailed(state: MutableState<Boolean>): Boolean = state.value

internal fun getBypassLanEnabled(state: MutableState<Boolean>): Boolean = state.value
internal fun setBypassLanEnabled(state: MutableState<Boolean>, enabled: Boolean) { state.value = enabled }

internal fun setSession(state: MutableState<Session>, session: Session) { state.value = session }
internal fun writeLoginMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun getRegisterMessage(state: MutableState<String>): String = state.value
internal fun setRegisterMessage(state: MutableState<String>, value: String) { state.value = value }

internal fun readForgotMessage(state: MutableState<String>): String = state.value
internal fun writeForgotMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun setForgotMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun getForgotPhone(state: MutableState<String>): String = state.value
internal fun setForgotPhone(state: MutableState<String>, value: String) { state.value = value }
internal fun getForgotPassword(state: MutableState<String>): String = state.value
internal fun setForgotPassword(state: MutableState<String>, value: String) { state.value = value }
internal fun getForgotConfirm(state: MutableState<String>): String = state.value
internal fun setForgotConfirm(state: MutableState<String>, value: String) { state.value = value }
internal fun getForgotCaptcha(state: MutableState<String>): String = state.value
internal fun setForgotCaptcha(state: MutableState<String>, value: String) { state.value = value }
internal fun getForgotPhoneCode(state: MutableState<String>): String = state.value
internal fun setForgotPhoneCode(state: MutableState<String>, value: String) { state.value = value }
internal fun getCaptchaVersion(state: MutableState<Int>): Int = state.value
internal fun setCaptchaVersion(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setCountdown(state: MutableState<Int>, value: Int) { state.value = value }

internal fun loginScreenUsername(state: MutableState<String>): String = state.value
internal fun loginScreenPassword(state: MutableState<String>): String = state.value
internal fun loginScreenChallengeId(state: MutableState<String>): String = state.value
internal fun loginScreenCaptcha(state: MutableState<String>): String = state.value
internal fun loginScreenAgreed(state: MutableState<Boolean>): Boolean = state.value
internal fun setLoginScreenLocalMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun setLoginScreenLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setLegalLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setLegalFailed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
