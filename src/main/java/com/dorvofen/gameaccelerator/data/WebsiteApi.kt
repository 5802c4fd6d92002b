/*
 * Talks to three HTTPS hosts (an API host, a site host and an IP-lookup host) and turns their JSON
 * replies into session, profile, order and address models. Most JSON requests go through postForm
 * or getApi, which open a connection and hand it to readJsonResponse; that method checks both the
 * HTTP status and the JSON "code" field. Site requests share one mutable value: siteCookie
 * collects every Set-Cookie from site responses and is resent on later site connections, so
 * cookies set by a captcha reply travel with the following login on the same instance. Address
 * lookups run either directly or through a SOCKS5 proxy line; on the proxy path the code performs
 * the SOCKS5 handshake, wraps the tunnel in TLS and parses the raw HTTP reply itself. The suspend
 * functions switch to Dispatchers.IO, while the internal helpers throw on failure.
 */
package com.dorvofen.gameaccelerator.data

import android.util.Log
import com.dorvofen.gameaccelerator.model.ActualIpInfo
import com.dorvofen.gameaccelerator.model.LineGroup
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.LoginCaptchaChallenge
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The base URLs default to the companion constants; every join trims a trailing '/', and every
 * path starts with '/', so a base given with or without a slash builds the same URL.
 */
class WebsiteApi(
    private val apiBaseUrl: String = API_BASE_URL,
    private val siteBaseUrl: String = SITE_BASE_URL,
    private val ipBaseUrl: String = IP_BASE_URL
) {
    /**
     * Holds "name=value" pairs joined by "; ". updateSiteCookie rewrites it after each site
     * response, and login and register copy it into the Session they return.
     */
    private var siteCookie = ""

    /**
     * The phone is posted to the site host, so the stored cookie goes along. The JSON is turned
     * into a challenge id, decoded image bytes and an expiry by parseLoginCaptchaResponse.
     */
    suspend fun fetchLoginCaptcha(phone: String): Result<LoginCaptchaChallenge> =
        postSiteForm(
            "/api-v1/login/captcha",
            mapOf("phone" to phone)
        ).map { parseLoginCaptchaResponse(it) }

    /**
     * The millisecond timestamp makes every request URL different, so no cached image is reused;
     * the site connection sends and refreshes siteCookie.
     */
    suspend fun fetchRegisterCaptcha(): Result<ByteArray> =
        getSiteBytes("/captcha?time=${System.currentTimeMillis()}")

    /**
     * Sends the same request as fetchRegisterCaptcha.
     */
    suspend fun fetchForgetCaptcha(): Result<ByteArray> =
        getSiteBytes("/captcha?time=${System.currentTimeMillis()}")

    /**
     * siteCookie is read inside map, after readJsonResponse has stored any cookies set by the
     * login reply, so the Session carries them. ensureToken turns a reply with no usable token
     * into a failed Result.
     */
    suspend fun login(
        username: String,
        password: String,
        challengeId: String,
        captchaCode: String
    ): Result<Session> =
        postSiteForm(
            "/api-v1/login",
            buildPasswordLoginFields(
                phone = username,
                password = password,
                challengeId = challengeId,
                captchaCode = captchaCode
            )
        )
            .map { json ->
                Session(
                    token = extractToken(json),
                    username = username,
                    cookie = siteCookie
                )
            }
            .ensureToken()

    /**
     * The reply body is discarded; success means only that readJsonResponse accepted the HTTP
     * status and the JSON code.
     */
    suspend fun sendRegisterPhoneCode(phone: String, captcha: String): Result<Unit> =
        postSiteForm(
            "/api-v1/sendSms",
            mapOf(
                "phone" to phone,
                "" to captcha
            )
        ).map { Unit }

    /**
     * Sends the same request as sendRegisterPhoneCode.
     */
    suspend fun sendForgetPhoneCode(phone: String, captcha: String): Result<Unit> =
        postSiteForm(
            "/api-v1/sendSms",
            mapOf(
                "phone" to phone,
                "" to captcha
            )
        ).map { Unit }

    /**
     * The username is sent as the phone field. The Session is built the same way as in login, and
     * a blank token becomes a failure.
     */
    suspend fun register(
        username: String,
        password: String,
        phoneCode: String
    ): Result<Session> =
        postSiteForm(
            "/api-v1/register",
            mapOf(
                "phone" to username,
                "password" to password,
                "yzcode" to phoneCode,
                "checkXy" to ""
            )
        ).map { json ->
            Session(
                token = extractToken(json),
                username = username,
                cookie = siteCookie
            )
        }.ensureToken()

    /**
     * Returns the server's "msg" text. The fixed fallback text is used only when the key is
     * absent.
     */
    suspend fun forgetPassword(
        phone: String,
        password: String,
        phoneCode: String
    ): Result<String> =
        postSiteForm(
            "/api-v1/forget",
            mapOf(
                "phone" to phone,
                "password" to password,
                "password2" to password,
                "code" to phoneCode
            )
        ).map { json ->
            json.optString("msg", "密码重置成功")
        }

    /**
     * Reads fields from "data" when that key holds an object, otherwise from the root. Both
     * username and phone come from the session, not the reply. For example
     * {"data":{"order_num":"3"}} gives balance "0" and orderCount 3.
     */
    suspend fun fetchUserInfo(session: Session): Result<UserProfile> =
        getApi("/user/baseInfo", session.token)
            .map { json ->
                val data = json.optJSONObject("data") ?: json
                UserProfile(
                    username = session.username,
                    phone = session.username,
                    balance = data.firstString("balance", "USER_ACCOUNT", "account", default = "0"),
                    orderCount = data.firstInt("order_count", "order_num", "orderCount")
                )
            }

    suspend fun fetchDashboardStats(session: Session): Result<UserDashboardStats> =
        getApi("/user/baseInfo", session.token).map { json ->
            val data = json.optJSONObject("data") ?: json
            // Only activeOrders and balance are read from the reply; the two monthly fields are
            // always "0".
            UserDashboardStats(
                activeOrders = data.firstString("order_count", "order_num", "orderCount", default = "0"),
                monthlyNewOrders = "0",
                balance = data.firstString("balance", "USER_ACCOUNT", "account", default = "0"),
                monthlySpend = "0"
            )
        }

    /**
     * Orders are flattened in group order: Dial, ResidentialW, ExclusiveW, then Cloud.
     */
    suspend fun fetchOrders(session: Session): Result<List<OrderInfo>> =
        fetchLineGroups(session).map { groups -> groups.flatMap { it.orders } }

    /**
     * The four requests run one after another. fetchLineGroup turns a failed request into an empty
     * list, so one unreachable group leaves the others intact.
     */
    suspend fun fetchLineGroups(session: Session): Result<List<LineGroupOrders>> = runCatching {
        listOf(
            LineGroupOrders(LineGroup.Dial, fetchLineGroup(LineGroup.Dial) {
                // postOrderForm tries the API host first and then the site host.
                postOrderForm("/api/v5/orderList", pagingFields(), session.token)
            }),
            LineGroupOrders(LineGroup.ResidentialW, fetchLineGroup(LineGroup.ResidentialW) {
                // Uses the same endpoint as ExclusiveW; only the pid query value (10 here, 11
                // below) differs.
                postOrderForm("/api/v10/orderList?pid=10", pagingFields(), session.token)
            }),
            LineGroupOrders(LineGroup.ExclusiveW, fetchLineGroup(LineGroup.ExclusiveW) {
                postOrderForm("/api/v10/orderList?pid=11", pagingFields(), session.token)
            }),
            LineGroupOrders(LineGroup.Cloud, fetchLineGroup(LineGroup.Cloud) {
                // Cloud orders are requested only from the API host, and code 0 is accepted as
                // success.
                postApiForm("/cloud/orders", pagingFields(), session.token, allowCode0 = true)
            })
        )
    }

    /**
     * With no line, the address is looked up directly. With a line, a failed enrichment lookup
     * falls back to the address and region seen through the proxy, but a failed proxy fetch fails
     * the whole Result.
     */
    suspend fun fetchActualIpInfo(line: Socks5Line? = null): Result<ActualIpInfo> = withContext(Dispatchers.IO) {
        runCatching {
            if (line == null) {
                parseActualIpText(getActualIpTextDirect())
            } else {
                // Exit address as seen through the proxy line, then enriched by a lookup for that address.
                val lineInfo = parseActualIpText(getTextViaSocks5(line, "ip.accel-site.example", "/json"))
                // mapCatching also catches parse errors, so a malformed enrichment reply falls
                // back to lineInfo as well.
                getActualIpTextForIp(lineInfo.ip)
                    .mapCatching { parseActualIpText(it) }
                    .getOrDefault(lineInfo)
            }
        }
    }

    /**
     * Throws when the text is not a JSON object or when no IP key holds a non-blank value. For
     * example {"data":{"client_ip":"x","province":"P","city":"P"}} gives ip "x" and region "P",
     * because the duplicate city is dropped. The region becomes "--" only when no location key has
     * a value.
     */
    internal fun parseActualIpText(text: String): ActualIpInfo {
        val json = JSONObject(text)
        val data = json.optJSONObject("data") ?: json
        val ip = data.firstString("", "query", "client_ip", "clientIp", "real_ip", "realIp", "")
        if (ip.isBlank()) error("")
        val region = actualIpRegion(data).ifBlank { "--" }
        return ActualIpInfo(ip = ip, region = region)
    }

    /**
     * A non-2xx status or a blank body throws, even after the error body has been read.
     */
    internal fun getActualIpTextDirect(): String {
        val connection = (URL("${ipBaseUrl.trimEnd('/')}/json").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 12_000
            readTimeout = 12_000
            setRequestProperty("Accept", "application/json")
        }
        val code = connection.responseCode
        val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
            .bufferedReader()
            .use { it.readText() }
        if (code !in 200..299 || body.isBlank()) error("")
        return body
    }

    /**
     * Uses shorter 8-second timeouts. Failures are logged with their exception class and returned
     * rather than thrown, so fetchActualIpInfo can fall back.
     */
    private fun getActualIpTextForIp(ip: String): Result<String> {
        val result = runCatching {
            val connection = (URL("${ipBaseUrl.trimEnd('/')}/json/${ip.urlEncode()}").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 8_000
                readTimeout = 8_000
                setRequestProperty("Accept", "application/json")
            }
            val code = connection.responseCode
            val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                .bufferedReader()
                .use { it.readText() }
            if (code !in 200..299 || body.isBlank()) error("")
            body
        }
        result.exceptionOrNull()?.let { error ->
            Log.w(TAG, "actual ip lookup by accelsite failed ip=$ip type=${error.javaClass.name}", error)
        }
        return result
    }

    /**
     * updateSiteCookie reads the headers, which sends the request, so cookies from the captcha
     * reply are stored before the status is checked. A non-2xx status fails; otherwise the raw
     * body bytes are returned.
     */
    private suspend fun getSiteBytes(path: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = openSiteConnection(path).also {
                it.requestMethod = "GET"
                it.connectTimeout = 12_000
                it.readTimeout = 12_000
            }
            connection.updateSiteCookie()
            val code = connection.responseCode
            if (code !in 200..299) error("")
            connection.inputStream.use { input -> input.readBytes() }
        }
    }

    /**
     * API-host requests carry auth headers but never the site cookie, because openApiConnection
     * adds none.
     */
    private suspend fun getApi(
        path: String,
        token: String?,
        allowCode0: Boolean = false
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = openApiConnection(path).also {
                it.requestMethod = "GET"
                it.connectTimeout = 12_000
                it.readTimeout = 12_000
                it.setRequestProperty("Accept", "application/json")
                setAuthHeaders(it, token)
            }
            connection.readJsonResponse(allowCode0)
        }
    }

    /**
     * Goes to the API host, so no cookie is sent.
     */
    private suspend fun postApiForm(
        path: String,
        fields: Map<String, String>,
        token: String?,
        allowCode0: Boolean = false
    ): Result<JSONObject> =
        postForm(connectionFactory = { openApiConnection(path) }, fields = fields, token = token, allowCode0 = allowCode0)

    /**
     * Goes to the site host, so siteCookie is sent and refreshed.
     */
    private suspend fun postSiteForm(
        path: String,
        fields: Map<String, String>,
        token: String? = null,
        allowCode0: Boolean = false
    ): Result<JSONObject> =
        postForm(connectionFactory = { openSiteConnection(path) }, fields = fields, token = token, allowCode0 = allowCode0)

    /**
     * Any failure on the API host, whether network, HTTP status or JSON code, triggers one retry
     * of the same path on the site host. If both fail, the site host's failure is returned.
     */
    private suspend fun postOrderForm(
        path: String,
        fields: Map<String, String>,
        token: String?
    ): Result<JSONObject> {
        val apiResult = postApiForm(path, fields, token, allowCode0 = true)
        if (apiResult.isSuccess) return apiResult
        return postSiteForm(path, fields, token, allowCode0 = true)
    }

    /**
     * Fields are form-encoded in map order; for example page "1" and limit "200" become
     * "page=1&limit=200". All headers are set before outputStream is opened, because
     * HttpURLConnection rejects request properties once it has connected.
     */
    private suspend fun postForm(
        connectionFactory: () -> HttpURLConnection,
        fields: Map<String, String>,
        token: String?,
        allowCode0: Boolean
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val formData = fields.entries.joinToString("&") { (key, value) ->
                "${key.urlEncode()}=${value.urlEncode()}"
            }
            val connection = connectionFactory().also {
                it.requestMethod = "POST"
                it.connectTimeout = 12_000
                it.readTimeout = 12_000
                it.doOutput = true
                it.setRequestProperty("Accept", "application/json")
                it.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                token?.takeIf { item -> item.isNotBlank() }?.let { item ->
                    it.setRequestProperty("Authorization", "Bearer $item")
                    it.setRequestProperty("Token", item)
                }
            }
            // Writing the body sends the request; readJsonResponse then reads the reply from the
            // same connection.
            connection.outputStream.use { output ->
                output.write(formData.toByteArray(Charsets.UTF_8))
            }
            connection.readJsonResponse(allowCode0)
        }
    }

    private fun openApiConnection(path: String): HttpURLConnection =
        (URL("${apiBaseUrl.trimEnd('/')}$path").openConnection() as HttpURLConnection)

    private fun openSiteConnection(path: String): HttpURLConnection =
        (URL("${siteBaseUrl.trimEnd('/')}$path").openConnection() as HttpURLConnection).also {
            if (siteCookie.isNotBlank()) it.setRequestProperty("Cookie", siteCookie)
        }

    /**
     * A null or blank token adds no headers. Otherwise the token is sent twice: as a Bearer
     * Authorization value and as a plain Token header.
     */
    internal fun setAuthHeaders(connection: HttpURLConnection, token: String?) {
        token?.takeIf { it.isNotBlank() }?.let {
            connection.setRequestProperty("Authorization", "Bearer $it")
            connection.setRequestProperty("Token", it)
        }
    }

    /**
     * Fails on a non-2xx status, or when "code" is present and is neither "200" nor, with
     * allowCode0, "0". The code is compared as text, so 200 and "200" both pass, and a reply with
     * no code passes. A blank body is treated as {}, while a non-JSON body throws. The thrown
     * message is the server's "msg" text. For example {"code":0} fails unless allowCode0 is true.
     */
    internal fun HttpURLConnection.readJsonResponse(allowCode0: Boolean): JSONObject {
        updateSiteCookie()
        val code = responseCode
        val body = (if (code in 200..299) inputStream else errorStream)
            .bufferedReader()
            .use { it.readText() }
        val json = if (body.isBlank()) JSONObject() else JSONObject(body)
        val apiCode = json.opt("code")?.toString().orEmpty()
        val apiFailed = apiCode.isNotBlank() && apiCode != "200" && !(allowCode0 && apiCode == "0")
        if (code !in 200..299 || apiFailed) {
            error(json.optString("msg", ""))
        }
        return json
    }

    /**
     * Only the part of each Set-Cookie before ';' is kept. associateBy keeps the last value for
     * each name, in the position where that name first appeared. For example "a=1; b=2" plus "b=3;
     * Path=/" gives "a=1; b=3".
     */
    private fun HttpURLConnection.updateSiteCookie() {
        val cookies = headerFields["Set-Cookie"].orEmpty()
        if (cookies.isNotEmpty()) {
            // Each new cookie replaces the one of its name; the others are kept.
            siteCookie = (siteCookie.split("; ") + cookies.map { it.substringBefore(";") })
                .filter { it.isNotBlank() }
                .associateBy { it.substringBefore("=") }
                .values.joinToString("; ")
        }
    }

    private fun extractToken(json: JSONObject): String =
        extractTokenFromLoginResponse(json)

    /**
     * Uses form encoding, so a space becomes '+'. This is used for both form fields and the IP
     * path segment.
     */
    internal fun String.urlEncode(): String =
        URLEncoder.encode(this, Charsets.UTF_8.name())

    /**
     * mapCatching turns the thrown error into a failed Result instead of letting it escape.
     */
    private fun Result<Session>.ensureToken(): Result<Session> =
        mapCatching { session ->
            if (session.token.isBlank()) error("")
            session
        }

    /**
     * Only the first page of at most 200 orders is requested per group.
     */
    private fun pagingFields(): Map<String, String> = mapOf(
        "page" to "1",
        "limit" to "200"
    )

    private fun extractArray(json: JSONObject): List<JSONObject> {
        return WebsiteOrderMapper.extractArray(json)
    }

    /**
     * A failed request yields an empty list instead of an error. Items that WebsiteOrderMapper
     * maps to null are dropped.
     */
    private suspend fun fetchLineGroup(
        group: LineGroup,
        request: suspend () -> Result<JSONObject>
    ): List<OrderInfo> {
        val json = request().getOrNull() ?: return emptyList()
        return extractArray(json).mapNotNull { item -> mapOrder(group, item) }
    }

    private fun mapOrder(group: LineGroup, data: JSONObject): OrderInfo? {
        return WebsiteOrderMapper.mapOrder(group, data)
    }

    /**
     * Priority order: "address1" alone; then province, city and district, with blanks and
     * duplicates removed and the rest joined by spaces (for example "P", "P", "D" gives "P D");
     * then the first non-blank single fallback key.
     */
    private fun actualIpRegion(json: JSONObject): String {
        val address = json.firstString("address1")
        if (address.isNotBlank()) return address
        val structured = listOf(
            json.firstString("province", "province_name", "PROVINCE_NAME", "regionName", "region_name"),
            json.firstString("city", "city_name", "CITY_NAME"),
            json.firstString("district", "district_name", "area", "AREA")
        )
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" ")
        if (structured.isNotBlank()) return structured
        return json.firstString(
            "region",
            "address2",
            "address3",
            "country",
            "country_name",
            "countryName",
            "address",
            "location",
            "addr",
            ""
        )
    }

    /**
     * Values are turned into text, so numbers and nested objects count. Blank text and the literal
     * "null" (which is how JSON null prints) are skipped in favour of the next name.
     */
    private fun JSONObject.firstString(vararg names: String, default: String = ""): String =
        names.firstNotNullOfOrNull { name ->
            opt(name)?.toString()?.takeIf { it.isNotBlank() && it != "null" }
        } ?: default

    /**
     * Numbers are truncated (3.9 gives 3). Strings must parse as whole integers ("3.0" is
     * skipped). Returns 0 when no name matches.
     */
    private fun JSONObject.firstInt(vararg names: String): Int {
        names.forEach { name ->
            when (val value = opt(name)) {
                is Number -> return value.toInt()
                is String -> value.toIntOrNull()?.let { return it }
            }
        }
        return 0
    }

    /**
     * Follows the SOCKS5 greeting: version 5, one offered method, 0x02 (username/password) when
     * both credentials are non-blank, otherwise 0x00 (no auth). The tunnel always targets port
     * 443, and the whole exchange shares one 12-second read timeout.
     */
    internal fun getTextViaSocks5(line: Socks5Line, host: String, path: String): String {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(line.host, line.port), 12_000)
            socket.soTimeout = 12_000
            val input = socket.getInputStream()
            val output = socket.getOutputStream()
            if (line.username.isNotBlank() && line.password.isNotBlank()) {
                output.write(byteArrayOf(0x05, 0x01, 0x02))
            } else {
                output.write(byteArrayOf(0x05, 0x01, 0x00))
            }
            output.flush()
            // The server must reply with version 5 and then the method it chose; any method other
            // than the two handled here throws.
            if (input.read() != 0x05) error("")
            when (input.read()) {
                0x00 -> Unit
                0x02 -> authenticateSocks5(input, output, line.username, line.password)
                else -> error("SOCKS5 服务不支持当前认证方式")
            }

            // CONNECT request with address type 0x03 (domain name): a length byte, the host bytes,
            // then port 443 in big-endian form (0x01, 0xbb).
            val hostBytes = host.toByteArray(Charsets.UTF_8)
            output.write(
                byteArrayOf(
                    0x05,
                    0x01,
                    0x00,
                    0x03,
                    hostBytes.size.toByte()
                ) + hostBytes + byteArrayOf(0x01, 0xbb.toByte())
            )
            output.flush()
            readSocks5ConnectResponse(input)

            // TLS is layered over the already tunnelled socket. autoClose is true, so closing the
            // SSL socket also closes the proxy socket.
            val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
            (factory.createSocket(socket, host, 443, true) as SSLSocket).use { sslSocket ->
                sslSocket.soTimeout = 12_000
                sslSocket.startHandshake()
                // "Connection: close" makes the server end the stream after the reply, so
                // readBytes returns the complete response.
                val request = buildString {
                    append("GET ").append(path).append(" HTTP/1.1\r\n")
                    append("Host: ").append(host).append("\r\n")
                    append("Accept: application/json\r\n")
                    append("Connection: close\r\n\r\n")
                }
                sslSocket.getOutputStream().write(request.toByteArray(Charsets.UTF_8))
                sslSocket.getOutputStream().flush()
                return parseHttpBody(sslSocket.getInputStream().readBytes())
            }
        }
    }

    /**
     * Sends the username/password sub-negotiation: version 1, a length byte and the username, then
     * a length byte and the password. The 255-byte limit exists because each length must fit in
     * one byte. The server must answer 0x01 followed by 0x00 (success).
     */
    private fun authenticateSocks5(input: InputStream, output: OutputStream, username: String, password: String) {
        val usernameBytes = username.toByteArray(Charsets.UTF_8)
        val passwordBytes = password.toByteArray(Charsets.UTF_8)
        if (usernameBytes.size > 255 || passwordBytes.size > 255) error("SOCKS5 账号或密码过长")
        output.write(byteArrayOf(0x01, usernameBytes.size.toByte()))
        output.write(usernameBytes)
        // write(Int) sends only the low byte, which is exact here because the length was checked
        // above.
        output.write(passwordBytes.size)
        output.write(passwordBytes)
        output.flush()
        if (input.read() != 0x01 || input.read() != 0x00) error("")
    }

    /**
     * Reads VER, REP, RSV and ATYP, then skips the bound address by its type (4 bytes for IPv4, a
     * length-prefixed name, or 16 bytes for IPv6) and the two port bytes. The reply code is
     * checked only after the whole reply has been read.
     */
    private fun readSocks5ConnectResponse(input: InputStream) {
        if (input.read() != 0x05) error("")
        val reply = input.read()
        input.read()
        when (input.read()) {
            0x01 -> repeat(4) { input.read() }
            0x03 -> repeat(input.read()) { input.read() }
            0x04 -> repeat(16) { input.read() }
            else -> error("SOCKS5 地址响应异常")
        }
        input.read()
        input.read()
        if (reply != 0x00) error("")
    }

    /**
     * Splits the headers from the body at the first blank line. The status line must contain " 200
     * ", as in "HTTP/1.1 200 OK". Chunked encoding is detected case-insensitively, but only when
     * exactly one space follows the colon.
     */
    private fun parseHttpBody(bytes: ByteArray): String {
        val response = bytes.toString(Charsets.UTF_8)
        val separator = response.indexOf("\r\n\r\n")
        if (separator < 0) error("")
        val headers = response.substring(0, separator)
        val body = response.substring(separator + 4)
        val statusLine = headers.lineSequence().firstOrNull().orEmpty()
        if (!statusLine.contains(" 200 ")) error("")
        return if (headers.contains("transfer-encoding: chunked", ignoreCase = true)) {
            // Chunk sizes count bytes, so the chunks are cut from Latin-1 text, one char per byte.
            decodeChunkedBody(bytes.toString(Charsets.ISO_8859_1).substringAfter("\r\n\r\n"))
        } else {
            body.trim()
        }
    }

    /**
     * For example "5\r\nhello\r\n0\r\n\r\n" gives "hello". Decoding stops at the zero-size chunk,
     * at an unparsable size or at a truncated chunk, and returns what was gathered up to that
     * point. Text after ';' on a size line is ignored.
     */
    private fun decodeChunkedBody(body: String): String {
        val output = StringBuilder()
        var index = 0
        while (index < body.length) {
            val lineEnd = body.indexOf("\r\n", index)
            if (lineEnd < 0) break
            val size = body.substring(index, lineEnd).substringBefore(";").trim().toIntOrNull(16) ?: break
            if (size == 0) break
            val start = lineEnd + 2
            val end = start + size
            if (end > body.length) break
            output.append(body.substring(start, end))
            index = end + 2
        }
        // The Latin-1 round trip restores the original bytes, which are then read as UTF-8, so
        // multi-byte characters split across chunks come out whole.
        return output.toString().toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8).trim()
    }

    companion object {
        private const val TAG = "WebsiteApi"
        const val API_BASE_URL = "https://api.accel-site.example/"
        const val SITE_BASE_URL = "https://www.accel-site.example/"
        const val IP_BASE_URL = "https://ip.accel-site.example/"

        /**
         * Requires a "data" object holding both a challenge id and an image; otherwise it throws.
         * expiresIn is 0 when no expiry key parses.
         */
        fun parseLoginCaptchaResponse(json: JSONObject): LoginCaptchaChallenge {
            val data = json.optJSONObject("data") ?: error("")
            val challengeId = data.firstString("challenge_id", "challengeId")
            val image = data.firstString("image", "captcha", "captcha_image", "captchaImage")
            if (challengeId.isBlank() || image.isBlank()) error("")
            return LoginCaptchaChallenge(
                challengeId = challengeId,
                imageBytes = decodeInlineImage(image),
                expiresIn = data.firstInt("expires_in", "expiresIn")
            )
        }

        fun buildPasswordLoginFields(
            phone: String,
            password: String,
            challengeId: String,
            captchaCode: String
        ): Map<String, String> = mapOf(
            "type" to "1",
            "phone" to phone,
            "password" to password,
            "challenge_id" to challengeId,
            "captcha_code" to captchaCode
        )

        /**
         * A data URL such as "data:image/png;base64,AAAA" is cut after the first comma. A value
         * with no comma is used whole, because substringAfter then returns its default. Invalid
         * Base64 makes the decoder throw.
         */
        fun decodeInlineImage(value: String): ByteArray {
            val base64 = value.substringAfter(",", value).trim()
            if (base64.isBlank()) error("")
            return java.util.Base64.getDecoder().decode(base64)
        }

        /**
         * Search order: "data" as plain text; then token keys inside a "data" object; then token
         * keys at the root; then keys inside a root "token" object. Returns "" when none of these
         * yields a value.
         */
        fun extractTokenFromLoginResponse(json: JSONObject): String {
            json.opt("data").let { rawData ->
                when (rawData) {
                    is String -> rawData.takeIf { it.isNotBlank() && it != "null" }?.let { return it }
                    is JSONObject -> {
                        val tokenFromData = rawData.firstString(
                            "token",
                            "Token",
                            "access_token",
                            "",
                            "Authorization"
                        )
                        if (tokenFromData.isNotBlank()) return tokenFromData
                    }
                }
            }
            // Read first but used only as the last resort, after the root token keys.
            val tokenObject = json.optJSONObject("token")
            val tokenFromRoot = json.firstString(
                "token",
                "Token",
                "access_token",
                "",
                "Authorization"
            )
            if (tokenFromRoot.isNotBlank()) return tokenFromRoot
            return tokenObject?.firstString("access_token", "token", "Token").orEmpty()
        }

        /**
         * Unlike the instance version, this one skips nested objects, so a root "token" object is
         * not returned as JSON text and the search falls through to that object's inner keys
         * instead.
         */
        private fun JSONObject.firstString(vararg names: String): String =
            names.firstNotNullOfOrNull { name ->
                opt(name)?.takeIf { it !is JSONObject }?.toString()?.takeIf { it.isNotBlank() && it != "null" }
            } ?: ""

        /**
         * Same rules as the instance firstInt: numbers are truncated, strings must be whole
         * integers, and 0 is returned otherwise.
         */
        private fun JSONObject.firstInt(vararg names: String): Int {
            names.forEach { name ->
                when (val value = opt(name)) {
                    is Number -> return value.toInt()
                    is String -> value.toIntOrNull()?.let { return it }
                }
            }
            return 0
        }
    }
}
