package com.dorvofen.gameaccelerator

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startsOnLoginWithoutSession() {
        StandIns.launch()
        rule.waitForText("使用悟空代理账号登录")
        val texts = rule.screenTexts()
        // Printed so that a failing run shows what the screen held.
        println("MainActivity shows: " + texts.joinToString(" | "))
        assertTrue(texts.containsAll(listOf("手机号", "密码", "登录", "注册账号", "忘记密码")))
    }

    @Test
    fun savedSessionStartsOnAccelerateAndRefreshesAccount() {
        StandIns.launchLoggedIn(rule)
        assertTrue(rule.hasNoText("使用悟空代理账号登录"))
        assertTrue(StandIns.site.requests.contains("GET /user/baseInfo"))
        rule.waitForText("SOCKS5 全局代理")
    }
}
