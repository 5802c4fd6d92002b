package com.dorvofen.gameaccelerator

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.StandIns.site
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login, register and forgot-password, from MainActivity against the site stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The captcha is an image with no text, so it is found by its content description. The
     * unmerged tree lets it count inside a merged parent.
     */
    private fun ComposeTestRule.waitForCaptchaImage() =
        waitUntil(10_000) { onAllNodes(hasContentDescription("图形验证码"), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /** Types the phone and waits for the challenge the login screen fetches for it. */
    private fun startLogin(phone: String): String {
        val before = site.lastLoginChallengeId()
        rule.type("手机号", phone)
        rule.waitUntil(10_000) { site.lastLoginChallengeId() != before }
        rule.waitForCaptchaImage()
        return site.lastLoginChallengeId()!!
    }

    private fun submitLogin(password: String, captcha: String) {
        rule.type("密码", password)
        rule.type("图形验证码", captcha)
        rule.onNode(isToggleable()).performClick()
        rule.click("登录")
    }

    @Test
    fun logsInAndOpensAccelerate() {
        StandIns.launch()
        rule.waitForText("使用悟空代理账号登录")
        val challenge = startLogin(StandIns.PHONE)
        submitLogin(StandIns.PASSWORD, site.loginCaptchaAnswer(challenge)!!)
        rule.waitForText("SOCKS5 全局代理")
        assertEquals(StandIns.PHONE, SessionStore(StandIns.context).loadSession().username)
        assertTrue(SessionStore(StandIns.context).loadSession().isLoggedIn)
        // A token given as an object under the root "token" key is read from its access_token.
        assertEquals("t1", WebsiteApi.extractTokenFromLoginResponse(JSONObject("""{"code":200,"token":{"access_token":"t1"}}""")))
    }

    @Test
    fun registersNewPhoneAndOpensAccelerate() {
        val phone = "13900000002"
        StandIns.launch()
        rule.click("注册账号")
        rule.type("手机号", phone)
        rule.type("密码（6-20位）", "newpass1")
        rule.type("确认密码", "newpass1")
        rule.waitForCaptchaImage()
        // The picture captcha is tied to the SESSID cookie; the last answer drawn is the one for
        // the image just shown.
        rule.type("图形验证码", site.lastPictureCaptchaAnswer()!!)
        rule.click("获取验证码")
        rule.waitForText("短信验证码已发送，请留意短信")
        // A substring match, because the countdown number in this text changes each second.
        rule.waitForText("120秒后重发", substring = true)
        rule.type("短信验证码", site.smsCode(phone)!!)
        rule.onNode(isToggleable()).performClick()
        rule.click("注册")
        rule.waitForText("SOCKS5 全局代理")
        assertEquals(phone, SessionStore(StandIns.context).loadSession().username)
        assertEquals("newpass1", site.passwordOf(phone))
    }

    @Test
    fun resetsPasswordThenLogsInWithIt() {
        val phone = "13900000003"
        site.addAccount(phone, "oldpass1")
        StandIns.launch()
        rule.click("忘记密码")
        rule.type("手机号", phone)
        rule.type("新密码（6-20位）", "brandnew9")
        rule.type("确认新密码", "brandnew9")
        rule.waitForCaptchaImage()
        rule.type("图形验证码", site.lastPictureCaptchaAnswer()!!)
        rule.click("获取验证码")
        rule.waitForText("短信验证码已发送，请留意短信")
        rule.type("短信验证码", site.smsCode(phone)!!)
        rule.click("重置密码")
        rule.waitForText("密码重置成功")
        rule.waitForText("使用悟空代理账号登录")
        val challenge = startLogin(phone)
        submitLogin("brandnew9", site.loginCaptchaAnswer(challenge)!!)
        rule.waitForText("SOCKS5 全局代理")
    }

    @Test
    fun blankFieldsAreReportedBeforeAnyRequest() {
        // Captcha fetches end in /captcha and may happen while typing, so only form submits are
        // counted.
        val submits = { site.requests.count { it.startsWith("POST /api-v1/") && !it.endsWith("/captcha") } }
        val before = submits()
        StandIns.launch()
        rule.click("登录")
        rule.waitForText("请输入悟空代理手机号")
        rule.click("注册账号")
        rule.click("注册")
        rule.waitForText("请输入手机号")
        rule.type("手机号", "13900000009")
        rule.click("获取验证码")
        rule.waitForText("请输入图形验证码")
        rule.click("返回")
        rule.click("忘记密码")
        rule.click("重置密码")
        rule.waitForText("请输入手机号码")
        rule.type("手机号", "13900000009")
        rule.type("新密码（6-20位）", "abc")
        rule.click("重置密码")
        rule.waitForText("密码长度6-20位")
        assertEquals(before, submits())
    }

    @Test
    fun wrongCaptchaAndWrongPasswordAreRefusedWithFreshChallenge() {
        StandIns.launch()
        val first = startLogin(StandIns.PHONE)
        // Any wrong answer will do; the two candidates cover the case where 0000 happens to be
        // right.
        val wrong = if (site.loginCaptchaAnswer(first) == "0000") "1111" else "0000"
        submitLogin(StandIns.PASSWORD, wrong)
        rule.waitForText("图形验证码错误")
        rule.waitUntil(10_000) { site.lastLoginChallengeId() != first }
        val second = site.lastLoginChallengeId()!!
        assertNotEquals(first, second)
        rule.waitForCaptchaImage()
        rule.type("图形验证码", site.loginCaptchaAnswer(second)!!)
        // Either way the password is wrong: secret123x if the old text stays, or x if the field
        // was cleared.
        rule.type("密码", "x")
        rule.click("登录")
        rule.waitForText("手机号或密码错误")
        assertTrue(rule.hasNoText("SOCKS5 全局代理"))
    }
}
