// Stand-in for the app update service, for tests: answers update checks against latestVersionCode
// and serves an APK-like byte array made at start (optionally corrupted); keeps everything in memory.
package stubs.update

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class UpdateStub(@Volatile var latestVersionCode: Int = 9) {
    @Volatile
    var corrupt = false

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var apk = ByteArray(0)
    private val log = mutableListOf<String>()

    val port: Int
        get() = server?.address?.port ?: error("not started")
    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /** The true size and sha256 (lower-case hex) of the APK, as the update check reports them. */
    val apkSize: Int
        get() = apk.size
    val apkSha256: String
        get() = sha256(apk)

    /** "METHOD path" of every request received, oldest first. */
    val requests: List<String>
        get() = synchronized(log) { log.toList() }

    fun start(): UpdateStub {
        // Only the leading bytes are a fixed header; the rest is seeded random data, so the
        // download is not an installable package.
        apk = ByteArray(64 * 1024).also { bytes ->
            Random(20261201L).nextBytes(bytes)
            byteArrayOf(0x50, 0x4b, 0x03, 0x04).copyInto(bytes)
        }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "update-stub").apply { isDaemon = true } }
        executor = pool
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = pool
        // Started from a daemon thread so the server's dispatcher thread is a daemon too.
        Thread({ http.start() }, "update-stub-start").apply { isDaemon = true }.also { it.start() }.join()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod
            val path = exchange.requestURI.rawPath
            synchronized(log) { log.add("$method $path") }
            val download = Regex("/download/app-(\\d+)\\.apk").matchEntire(path)
            when {
                method == "GET" && path == "/api/app/update" -> sendJson(exchange, checkUpdate(query(exchange)))
                method == "GET" && download != null && download.groupValues[1].toIntOrNull() == latestVersionCode -> {
                    val bytes = apk.copyOf()
                    // Flipping all bits of the middle byte keeps the size but makes the body's
                    // SHA-256 differ from the reported apkSha256.
                    if (corrupt) bytes[bytes.size / 2] = (bytes[bytes.size / 2].toInt() xor 0xff).toByte()
                    exchange.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                }
                else -> {
                    val body = """{"code":404,"msg":"资源不存在"}""".toByteArray(Charsets.UTF_8)
                    exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
                    exchange.sendResponseHeaders(404, body.size.toLong())
                    exchange.responseBody.write(body)
                }
            }
        } finally {
            exchange.close()
        }
    }

    private fun checkUpdate(params: Map<String, String>): String {
        val packageName = params["package"].orEmpty()
        val versionCode = params["versionCode"]?.trim()?.toIntOrNull()
        if (packageName.isBlank() || versionCode == null) return """{"code":400,"msg":"参数错误"}"""
        val latest = latestVersionCode
        if (versionCode >= latest) return """{"code":200,"data":{"hasUpdate":false}}"""
        val fileName = "app-$latest.apk"
        return "{\"code\":200,\"data\":{" +
            "\"hasUpdate\":true," +
            "\"packageName\":${quote(packageName)}," +
            "\"versionCode\":$latest," +
            "\"versionName\":${quote("1.0.$latest")}," +
            "\"fileName\":${quote(fileName)}," +
            "\"downloadUrl\":${quote("${baseUrl}download/$fileName")}," +
            "\"sha256\":${quote(apkSha256)}," +
            "\"size\":$apkSize," +
            "\"releaseNotes\":${quote("修复已知问题")}," +
            "\"mandatory\":false," +
            "\"publishedAt\":${quote("2026-12-01 10:00:00")}" +
            "}}"
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
            URLDecoder.decode(pair.substringBefore("="), "UTF-8") to URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
        }

    private fun sendJson(exchange: HttpExchange, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun quote(text: String): String = JSONObject.quote(text)
}
