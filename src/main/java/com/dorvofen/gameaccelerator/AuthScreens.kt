/*
 * Builds the three sign-in forms (login, register and password reset) from shared private pieces:
 * a scrolling form column, single-line fields, a picture-captcha row, an SMS-code row with a
 * resend countdown and an agreement row. Each screen keeps its field values in remembered states
 * and passes them to named change and click handlers. The login captcha is tied to the typed phone
 * through a challenge id. Register and reset fetch a site captcha again whenever a version counter
 * changes. On the login screen a non-blank local message takes precedence over the caller's
 * message.
 */
package com.dorvofen.gameaccelerator

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.Session
import kotlinx.coroutines.delay

/**
 * Login form. The captcha challenge belongs to the typed phone. It is fetched automatically only
 * while none is held, and tapping the picture triggers refreshCaptcha as well.
 */
@Composable
internal fun LoginScreen(
    api: WebsiteApi,
    message: String,
    onLoginSuccess: (Session) -> Unit,
    onOpenRegister: () -> Unit,
    onForgotPassword: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenViolation: () -> Unit,
) {
    // The scope is tied to this composition, so coroutines launched from it are cancelled when the
    // screen leaves.
    val scope = rememberCoroutineScope()
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val captcha = remember { mutableStateOf("") }
    // Empty means no challenge is held, and the auto-fetch effect below checks for exactly that.
    val challengeId = remember { mutableStateOf("") }
    val captchaBytes = remember { mutableStateOf<ByteArray?>(null) }
    val captchaLoading = remember { mutableStateOf(false) }
    val agreed = remember { mutableStateOf(false) }
    val localMessage = remember { mutableStateOf("") }
    val loginLoading = remember { mutableStateOf(false) }
    // This is rebuilt on each recomposition over the same remembered states. The copy captured by
    // the effect and the one given to CaptchaRow therefore act on the same values.
    val refreshCaptcha = LoginCaptchaRefreshAction(scope, username, captcha, challengeId, captchaBytes, captchaLoading, localMessage, api)
    // A new phone gets its own challenge once typing pauses.
    LaunchedEffect(username.value) {
        // A blank phone fetches nothing, and a challenge already held is not replaced.
        if (username.value.isNotBlank() && challengeId.value.isBlank()) {
            delay(500)
            refreshCaptcha()
        }
    }
    FormColumn {
        Image(painterResource(R.drawable.login_logo), null, Modifier.size(72.dp))
        Text("悟空加速器", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = AppColors.Text)
        Text("使用悟空代理账号登录", color = AppColors.Muted)
        FormField("手机号", username.value, LoginUsernameChange(username, captcha, challengeId, captchaBytes, captchaLoading))
        FormField("密码", password.value, LoginPasswordChange(password), secret = true)
        CaptchaRow(captcha.value, LoginCaptchaChange(captcha), captchaBytes.value, captchaLoading.value, refreshCaptcha)
        AgreementRow(agreed.value, LoginAgreedChange(agreed), onOpenTerms, onOpenPrivacy, onOpenViolation)
        // A local message (from the captcha or the submit) hides the caller's message. Once the
        // local message is blank again, the caller's message shows.
        FormMessage(localMessage.value.ifBlank { message })
        // The button is disabled while a login is in flight, so a second tap cannot start another
        // submit until the first finishes.
        PrimaryButton(
            if (loginLoading.value) "正在登录…" else "登录",
            !loginLoading.value,
            LoginSubmitAction(
                scope, username, password, challengeId, captcha, agreed, localMessage, loginLoading, api,
                onLoginSuccess, captchaBytes, captchaLoading
            )
        )
        Row {
            TextButton(onClick = onOpenRegister) { Text("注册账号") }
            TextButton(onClick = onForgotPassword) { Text("忘记密码") }
        }
    }
}

/**
 * Register form. Fields are checked locally on submit. The registration itself is the caller's
 * onRegister, which receives the trimmed phone, the untrimmed password and the trimmed SMS code.
 */
@Composable
internal fun RegisterScreen(
    api: WebsiteApi,
    onBack: () -> Unit,
    onRegister: (String, String, String) -> Unit,
    registerMessage: String,
    onRegisterMessageChange: (String) -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenViolation: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val captcha = remember { mutableStateOf("") }
    val phoneCode = remember { mutableStateOf("") }
    val agreed = remember { mutableStateOf(false) }
    // Bumping this counter is the only way to refetch the picture, because rememberSiteCaptcha
    // keys its effect on it.
    val captchaVersion = remember { mutableStateOf(0) }
    // Seconds left before the SMS code may be sent again. The send button is enabled only at 0.
    val countdown = remember { mutableStateOf(0) }
    val captchaBytes = rememberSiteCaptcha(captchaVersion.value, onRegisterMessageChange) { api.fetchRegisterCaptcha() }
    // Ticks countdown down once per second while it is above zero.
    RunCountdown(countdown)
    FormColumn {
        FormTitle("注册账号", onBack)
        FormField("手机号", username.value, RegisterUsernameChange(username))
        FormField("密码（6-20位）", password.value, RegisterPasswordChange(password), secret = true)
        FormField("确认密码", confirm.value, RegisterConfirmChange(confirm), secret = true)
        // Loading is always false here. While a new picture is fetched the bytes are null, so the
        // box shows the tap-to-fetch text instead of a loading label.
        CaptchaRow(captcha.value, RegisterCaptchaChange(captcha), captchaBytes.value, false, RegisterCaptchaRefresh(captchaVersion))
        SmsCodeRow(
            phoneCode.value, RegisterPhoneCodeChange(phoneCode), countdown.value,
            RegisterSendCodeClick(onRegisterMessageChange, scope, username, captcha, api, countdown, captchaVersion)
        )
        AgreementRow(agreed.value, RegisterAgreedChange(agreed), onOpenTerms, onOpenPrivacy, onOpenViolation)
        FormMessage(registerMessage)
        PrimaryButton("注册", true) {
            // The checks run in this order and only the first failing one is shown. For example, a
            // 5-character password with a mismatched confirmation reports the length, not the
            // mismatch. The picture captcha field is not checked here.
            val message = when {
                username.value.isBlank() -> "请输入手机号"
                password.value.isBlank() -> "请输入密码"
                // The range is inclusive and applies to the untrimmed password: lengths 6 and 20
                // pass, 21 fails.
                password.value.length !in 6..20 -> "密码长度6-20位"
                password.value != confirm.value -> "两次密码不一致"
                phoneCode.value.isBlank() -> "请输入短信验证码"
                !agreed.value -> "请先阅读并同意相关协议"
                else -> ""
            }
            // An empty message means every check passed.
            if (message.isNotBlank()) onRegisterMessageChange(message)
            else onRegister(username.value.trim(), password.value, phoneCode.value.trim())
        }
    }
}

/**
 * Same captcha and countdown handling as registration, without the agreement row. Checking and the
 * reset call are handed to ForgotResetClick, which also receives the captcha value.
 */
@Composable
internal fun ForgotPasswordScreen(
    api: WebsiteApi,
    message: String,
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    onReset: (String, String, String, String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val captcha = remember { mutableStateOf("") }
    val phoneCode = remember { mutableStateOf("") }
    val captchaVersion = remember { mutableStateOf(0) }
    val countdown = remember { mutableStateOf(0) }
    val captchaBytes = rememberSiteCaptcha(captchaVersion.value, onMessage) { api.fetchForgetCaptcha() }
    RunCountdown(countdown)
    FormColumn {
        FormTitle("找回密码", onBack)
        FormField("手机号", phone.value, ForgotPhoneChanged(phone))
        FormField("新密码（6-20位）", password.value, ForgotPasswordChanged(password), secret = true)
        FormField("确认新密码", confirm.value, ForgotConfirmChanged(confirm), secret = true)
        CaptchaRow(captcha.value, ForgotCaptchaChanged(captcha), captchaBytes.value, false, ForgotCaptchaRefresh(captchaVersion))
        SmsCodeRow(
            phoneCode.value, ForgotPhoneCodeChanged(phoneCode), countdown.value,
            ForgotSendClick(onMessage, scope, phone, captcha, api, countdown, captchaVersion)
        )
        // The message is owned by the caller and written back through onMessage.
        FormMessage(message)
        PrimaryButton("重置密码", true, ForgotResetClick(onMessage, onReset, phone, password, confirm, captcha, phoneCode))
    }
}

/** The site's picture captcha, fetched again whenever [version] changes. */
@Composable
private fun rememberSiteCaptcha(
    version: Int,
    onMessage: (String) -> Unit,
    fetch: suspend () -> Result<ByteArray>,
): MutableState<ByteArray?> {
    // The same state object is returned across recompositions, so callers always read the latest
    // picture through it.
    val bytes = remember { mutableStateOf<ByteArray?>(null) }
    // A new version cancels the coroutine of the previous fetch before starting another.
    LaunchedEffect(version) {
        // Cleared first so the old picture disappears while the new one loads.
        bytes.value = null
        // On failure the bytes stay null. The box then shows the tap text, and tapping it bumps
        // the version for another try.
        fetch().onSuccess { bytes.value = it }.onFailure { onMessage(it.message ?: "图形验证码获取失败") }
    }
    return bytes
}

/**
 * Each decrement changes the effect's key, which restarts the effect for the next second. For
 * example, 60 reaches 0 after 60 such restarts. At 0 the effect does nothing, so the ticking
 * stops.
 */
@Composable
private fun RunCountdown(countdown: MutableState<Int>) {
    LaunchedEffect(countdown.value) {
        if (countdown.value > 0) {
            delay(1000)
            countdown.value -= 1
        }
    }
}

@Composable
private fun FormColumn(content: @Composable () -> Unit) {
    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // it.
    Column(
        Modifier.fillMaxSize().background(AppColors.Background).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

@Composable
private fun FormTitle(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) { Text("返回") }
        Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = AppColors.Text)
    }
}

/**
 * The default modifier fills the width. The captcha and SMS rows pass a weight instead, so the
 * field shares its row with the button or picture.
 */
@Composable
private fun FormField(label: String, value: String, onChange: (String) -> Unit, secret: Boolean = false, modifier: Modifier = Modifier.fillMaxWidth()) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        modifier = modifier,
    )
}

@Composable
private fun CaptchaRow(value: String, onChange: (String) -> Unit, bytes: ByteArray?, loading: Boolean, onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FormField("图形验证码", value, onChange, modifier = Modifier.weight(1f))
        // Decoded only when the byte array changes. BitmapFactory returns null for bytes it cannot
        // decode, and the box then falls back to the tap-to-fetch text.
        val bitmap = remember(bytes) { bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() } }
        // The whole box is the tap target for onRefresh, whatever it is showing.
        Box(
            Modifier.size(110.dp, 48.dp).background(AppColors.SurfaceSoft, RoundedCornerShape(8.dp)).clickable(onClick = onRefresh),
            contentAlignment = Alignment.Center,
        ) {
            // Loading takes precedence over any picture already decoded.
            when {
                loading -> Text("加载中", color = AppColors.Weak)
                bitmap != null -> Image(bitmap, "图形验证码", Modifier.fillMaxSize())
                else -> Text("点击获取", color = AppColors.Primary)
            }
        }
    }
}

@Composable
private fun SmsCodeRow(value: String, onChange: (String) -> Unit, countdown: Int, onSend: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FormField("短信验证码", value, onChange, modifier = Modifier.weight(1f))
        // Disabled while counting down, with the seconds left in the label, e.g. 59秒后重发.
        TextButton(onClick = onSend, enabled = countdown == 0) { Text(if (countdown > 0) "${countdown}秒后重发" else "获取验证码") }
    }
}

/**
 * The checkbox value is held by the caller, and the three buttons only call back to open each
 * document.
 */
@Composable
private fun AgreementRow(
    agreed: Boolean,
    onAgreedChange: (Boolean) -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenViolation: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = agreed, onCheckedChange = onAgreedChange)
            Text("我已阅读并同意以下协议", color = AppColors.Muted)
        }
        Row {
            TextButton(onClick = onOpenTerms) { Text("《使用条款》") }
            TextButton(onClick = onOpenPrivacy) { Text("《隐私政策》") }
            TextButton(onClick = onOpenViolation) { Text("《违规说明》") }
        }
    }
}

@Composable
private fun FormMessage(text: String) {
    // Blank text emits nothing, so the column adds no gap for it.
    if (text.isNotBlank()) Text(text, color = AppColors.Info, modifier = Modifier.fillMaxWidth())
}
