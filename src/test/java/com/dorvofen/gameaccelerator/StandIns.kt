package com.dorvofen.gameaccelerator

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import stubs.ip.IpStub
import stubs.site.SiteStub
import stubs.socks5.Socks5Stub
import stubs.update.UpdateStub

/** The stand-ins of stubs/, started once per test JVM sandbox, and the app launched against them. */
object StandIns {
    const val PHONE = "13800000001"
    const val PASSWORD = "secret123"
    const val LINE_USER = "line-user"
    const val LINE_PASSWORD = "line-pass"
    private const val STORE_PASSWORD = "changeit"

    /** A self-signed certificate for the IP service's TLS side, trusted by this JVM. */
    private val keystore: File by lazy {
        // Reused across runs once it exists under target/.
        val file = File("target/stub-tls.p12").absoluteFile
        if (!file.exists()) {
            // keytool from the running JDK, so nothing has to be on PATH.
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "ip", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=ip.accel-site.example", "-ext", "SAN=dns:ip.accel-site.example,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", STORE_PASSWORD
            ).redirectErrorStream(true).start()
            // A failed keytool run stops here, with its output as the message.
            check(process.waitFor() == 0) { process.inputStream.bufferedReader().readText() }
        }
        // This must happen before any TLS client in this JVM builds its default context, which
        // reads these properties only once.
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD)
        file
    }
    /**
     * Touching ip first creates the keystore and sets the trust store.
     */
    val ip: IpStub by lazy { IpStub(keystore, STORE_PASSWORD).start() }
    val socks5: Socks5Stub by lazy {
        Socks5Stub(LINE_USER, LINE_PASSWORD).start().also {
            it.setRoute("ip.accel-site.example:443", InetSocketAddress("127.0.0.1", ip.httpsPort))
        }
    }
    val site: SiteStub by lazy { SiteStub("127.0.0.1", socks5.port, LINE_USER, LINE_PASSWORD).start().also { it.addAccount(PHONE, PASSWORD) } }
    val update: UpdateStub by lazy { UpdateStub().start() }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Site and API share one base URL, because SiteStub serves both.
     */
    fun api() = WebsiteApi(site.baseUrl, site.baseUrl, "http://127.0.0.1:${ip.httpPort}/")

    /** MainActivity's launch intent with the setting that points it at the stand-ins. */
    fun intent(): Intent = Intent(context, MainActivity::class.java)
        .putExtra(MainActivity.EXTRA_SITE_BASE_URL, site.baseUrl)
        .putExtra(MainActivity.EXTRA_API_BASE_URL, site.baseUrl)
        .putExtra(MainActivity.EXTRA_IP_BASE_URL, "http://127.0.0.1:${ip.httpPort}/")
        .putExtra(MainActivity.EXTRA_UPDATE_BASE_URL, update.baseUrl)

    fun launch(prepare: SessionStore.() -> Unit = {}): ActivityScenario<MainActivity> {
        // Socks5VpnService.state outlives a test. A Connected state left by one test would change
        // the next test's first screen.
        Socks5VpnService.state.value = ProxyStatus.Disconnected to ""
        // Runs before launch, so the app finds the prepared store on start.
        SessionStore(context).prepare()
        return ActivityScenario.launch(intent())
    }

    /** A session for [phone] got the way the app gets one: captcha challenge, then login. */
    fun session(phone: String = PHONE, password: String = PASSWORD): Session = runBlocking {
        val api = api()
        val challenge = api.fetchLoginCaptcha(phone).getOrThrow()
        api.login(phone, password, challenge.challengeId, site.loginCaptchaAnswer(challenge.challengeId)!!).getOrThrow()
    }

    /** Starts the app logged in, on the accelerate screen with the account loaded. */
    fun launchLoggedIn(rule: ComposeTestRule, prepare: SessionStore.() -> Unit = {}): ActivityScenario<MainActivity> {
        // Logs in through the API before launch, so the activity starts with a saved session and
        // never shows the login screen.
        val session = session()
        val scenario = launch { saveSession(session); prepare() }
        rule.waitForText("刷新订单线路")
        rule.waitForIdle()
        return scenario
    }
}

/**
 * The unmerged tree lets texts inside merged nodes count.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.hasNoText(text: String) =
    onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()

fun ComposeTestRule.click(text: String) = onNodeWithText(text, useUnmergedTree = true).performClick()

fun ComposeTestRule.type(label: String, text: String) = onNodeWithText(label).performTextInput(text)

/** Every text the screen shows, top to bottom. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
