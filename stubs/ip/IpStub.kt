// Stand-in for the IP lookup service (ip.accel-site.example), for tests: answers /json with the
// caller's address and /json/{ip} for a given address, over plain HTTP and HTTPS, in chunked bodies.
package stubs.ip

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class IpStub(private val keystore: File, private val keystorePassword: String) {
    private var http: HttpServer? = null
    private var https: HttpsServer? = null
    private var executor: ExecutorService? = null

    val httpPort: Int
        get() = http?.address?.port ?: error("not started")
    val httpsPort: Int
        get() = https?.address?.port ?: error("not started")

    fun start(): IpStub {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "ip-stub").apply { isDaemon = true } }
        executor = pool
        val loopback = InetAddress.getLoopbackAddress()
        val plain = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        val secure = HttpsServer.create(InetSocketAddress(loopback, 0), 0)
        secure.httpsConfigurator = HttpsConfigurator(sslContext())
        listOf(plain, secure).forEach {
            it.createContext("/") { exchange -> handle(exchange) }
            it.executor = pool
        }
        // Started from a daemon thread so the servers' dispatcher threads are daemons too.
        val starter = Thread({ plain.start(); secure.start() }, "ip-stub-start").apply { isDaemon = true }
        starter.start()
        starter.join()
        http = plain
        https = secure
        return this
    }

    fun stop() {
        http?.stop(0)
        https?.stop(0)
        executor?.shutdownNow()
    }

    private fun sslContext(): SSLContext {
        val store = KeyStore.getInstance("PKCS12")
        keystore.inputStream().use { store.load(it, keystorePassword.toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(store, keystorePassword.toCharArray())
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            if (exchange.requestMethod != "GET") {
                send(exchange, 405, """{"status":"fail","message":"method not allowed"}""")
                return
            }
            when {
                path == "/json" -> send(exchange, 200, describe(exchange.remoteAddress.address.hostAddress))
                path.startsWith("/json/") -> {
                    val ip = URLDecoder.decode(path.removePrefix("/json/"), "UTF-8")
                    if (isIpLiteral(ip)) {
                        send(exchange, 200, describe(ip))
                    } else {
                        send(exchange, 400, """{"status":"fail","message":"invalid query","query":${quote(ip)}}""")
                    }
                }
                else -> send(exchange, 404, """{"status":"fail","message":"not found"}""")
            }
        } finally {
            exchange.close()
        }
    }

    // Only literal addresses are accepted, so no name lookup ever happens here.
    private fun isIpLiteral(text: String): Boolean {
        val v4 = text.split(".")
        if (v4.size == 4 && v4.all { part -> part.isNotEmpty() && part.length <= 3 && part.all { it.isDigit() } && part.toInt() <= 255 }) {
            return true
        }
        return text.contains(':') && text.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' || it == ':' || it == '.' } &&
            runCatching { InetAddress.getByName("[$text]") }.isSuccess
    }

    /**
     * Unlike a real lookup service, this stub has no location data: loopback gives 本机/Loopback,
     * site- or link-local addresses 局域网/Private, and every other address 未知/Unknown, with the
     * region also used as the city.
     */
    private fun describe(ip: String): String {
        val literal = ip.substringBefore('%')
        val address = InetAddress.getByName(if (literal.contains(':')) "[$literal]" else literal)
        val (country, region) = when {
            address.isLoopbackAddress -> "本机" to "Loopback"
            address.isSiteLocalAddress || address.isLinkLocalAddress -> "局域网" to "Private"
            else -> "未知" to "Unknown"
        }
        return """{"query":${quote(ip)},"country":${quote(country)},"regionName":${quote(region)},"city":${quote(region)}}"""
    }

    private fun send(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        // Length 0 sends the body chunked; two writes make two chunks, cut wherever the byte count falls.
        exchange.sendResponseHeaders(status, 0)
        exchange.responseBody.write(bytes, 0, bytes.size / 2)
        exchange.responseBody.flush()
        exchange.responseBody.write(bytes, bytes.size / 2, bytes.size - bytes.size / 2)
    }

    private fun quote(text: String): String = JSONObject.quote(text)
}
