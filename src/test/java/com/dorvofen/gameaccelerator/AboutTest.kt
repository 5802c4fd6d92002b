package com.dorvofen.gameaccelerator

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dorvofen.gameaccelerator.StandIns.update
import java.io.File
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** About, the update check, download and install, and the legal pages, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = StandIns.context as Application

    @After
    fun resetUpdateService() {
        update.latestVersionCode = 9
        update.corrupt = false
    }

    private fun openAbout() {
        StandIns.launchLoggedIn(rule)
        rule.click("我的")
        rule.click("关于我们")
        rule.waitForText("版本 ${BuildConfig.VERSION_NAME}")
    }

    private fun downloaded() = File(app.filesDir, "updates/app-9.apk")

    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    private val apkType = "application/vnd.android.package-archive"

    @Test
    fun checksDownloadsVerifiesAndInstallsUpdate() {
        openAbout()
        rule.click("打开悟空代理官网")
        assertTrue(startedActivities().any { it.action == Intent.ACTION_VIEW && it.data?.host == "www.accelerator-site.example" })
        rule.click("检查更新")
        rule.waitForText("发现新版本 1.0.9")
        rule.waitForText("修复已知问题")
        rule.click("立即更新")
        rule.waitForText("已下载 100%")
        rule.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val install = startedActivities().single()
        assertEquals(apkType, install.type)
        assertEquals("content", install.data?.scheme)
        val sha = MessageDigest.getInstance("SHA-256").digest(downloaded().readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(update.apkSha256, sha)
        assertTrue(update.requests.any { it.startsWith("GET /api/app/update") })
    }

    @Test
    fun noNewerBuildFailedCheckAndCorruptDownloadAreHandled() {
        update.latestVersionCode = BuildConfig.VERSION_CODE
        openAbout()
        rule.click("检查更新")
        rule.waitUntil(10_000) { update.requests.count { it.startsWith("GET /api/app/update") } > 0 }
        rule.waitForText("检查更新")
        assertTrue(rule.hasNoText("立即更新"))

        update.latestVersionCode = 9
        update.corrupt = true
        rule.click("检查更新")
        rule.click("立即更新".also { rule.waitForText(it) })
        rule.waitForText("安装包校验失败，请重新下载")
        assertFalse(downloaded().exists())
        assertTrue(startedActivities().none { it.type == apkType })
    }

    @Test
    fun failedUpdateCheckShowsMessage() {
        val closed = java.net.ServerSocket(0).use { it.localPort }
        ActivityScenario.launch<MainActivity>(
            StandIns.intent().putExtra(MainActivity.EXTRA_UPDATE_BASE_URL, "http://127.0.0.1:$closed/")
                .also { StandIns.launch { saveSession(StandIns.session()) }.close() }
        )
        rule.waitForText("刷新订单线路")
        rule.click("我的")
        rule.click("关于我们")
        rule.click("检查更新")
        rule.waitForText("确定")
        assertTrue(rule.hasNoText("立即更新"))
    }

    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        var found: WebView? = null
        fun search(view: View) {
            if (view is WebView) found = view
            if (view is ViewGroup) (0 until view.childCount).forEach { search(view.getChildAt(it)) }
        }
        scenario.onActivity { search(it.window.decorView) }
        return found!!
    }

    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("https://example.invalid/")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun legalPagesLoadFromSiteShowLoadingThenFailure() {
        val scenario = StandIns.launch()
        listOf("《使用条款》" to "legal/terms", "《隐私政策》" to "legal/privacy", "《违规说明》" to "legal/violation")
            .forEach { (link, path) ->
                rule.click(link)
                rule.waitForText("正在加载…")
                val web = webView(scenario)
                assertEquals(StandIns.site.baseUrl + path, shadowOf(web).lastLoadedUrl)
                val client = shadowOf(web).webViewClient
                client.onReceivedError(web, request(mainFrame = false), null)
                rule.waitForText("正在加载…")
                client.onReceivedError(web, request(mainFrame = true), null)
                rule.waitForText("页面加载失败")
                rule.onNodeWithContentDescription("返回").performClick()
                rule.waitForText("使用悟空代理账号登录")
            }
    }
}
