// Stand-in for the accelerator site and its API, for tests and the README's start command; keeps
// everything in memory. One HTTP server plays both WebsiteApi's siteBaseUrl and apiBaseUrl.
// It speaks HTTP/1.1 itself over a ServerSocket (one request per connection) rather than using
// com.sun.net.httpserver, which would send "Set-cookie": WebsiteApi looks up "Set-Cookie" in
// HttpURLConnection.headerFields, a case-sensitive map on the JDK.
package stubs.site

import java.awt.Color
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONObject

class SiteStub(
    val lineHost: String,
    val linePort: Int,
    val lineUsername: String,
    val linePassword: String
) {
    private class Order(
        val id: Int,
        val project: String,
        val region: String,
        val usable: Boolean,
        val endTime: String
    )

    private class Account(var password: String, val balanceCents: Long, val orders: Map<String, List<Order>>)

    private class Challenge(val answer: String, val expiresAt: Long)

    private val random = SecureRandom()
    private val lock = Any()
    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, String>()
    private val challenges = HashMap<String, Challenge>()
    private val pictureAnswers = HashMap<String, String>()
    private val smsCodes = HashMap<String, String>()
    private val log = ArrayList<String>()
    private var lastChallenge: String? = null
    private var lastPicture: String? = null
    private var nextOrderId = 1001

    private var server: ServerSocket? = null

    val port: Int
        get() = server?.localPort ?: error("not started")
    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /** "METHOD path" of every request received, oldest first. */
    val requests: List<String>
        get() = synchronized(lock) { log.toList() }

    fun start(): SiteStub {
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        server = socket
        daemon("site-stub-accept") {
            while (!socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    break
                }
                daemon("site-stub") { serve(client) }
            }
        }
        return this
    }

    fun stop() {
        server?.close()
    }

    fun addAccount(phone: String, password: String) {
        synchronized(lock) { createAccount(phone, password) }
    }

    /**
     * These readers have no counterpart on a real site: they give tests the captcha answers, SMS
     * codes and stored passwords that a user would otherwise read from an image or a phone.
     */
    fun loginCaptchaAnswer(challengeId: String): String? = synchronized(lock) { challenges[challengeId]?.answer }

    fun lastLoginChallengeId(): String? = synchronized(lock) { lastChallenge }

    fun lastPictureCaptchaAnswer(): String? = synchronized(lock) { lastPicture }

    fun smsCode(phone: String): String? = synchronized(lock) { smsCodes[phone] }

    fun passwordOf(phone: String): String? = synchronized(lock) { accounts[phone]?.password }

    // ---- request handling ----

    private class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val form: Map<String, String>
    ) {
        fun field(name: String): String = form[name].orEmpty()

        fun token(): String? {
            headers["token"]?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            val auth = headers["authorization"]?.trim().orEmpty()
            return auth.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }
        }

        fun sessionId(): String? =
            headers["cookie"].orEmpty()
                .split(";")
                .map { it.trim() }
                .firstOrNull { it.startsWith("SESSID=") }
                ?.substringAfter("=")
                ?.takeIf { it.isNotEmpty() }
    }

    private class Response(
        val status: Int,
        val contentType: String,
        val body: ByteArray,
        val setCookie: String? = null
    )

    // One request per connection: read it, answer it, close.
    private fun serve(socket: Socket) {
        try {
            socket.use {
                it.soTimeout = 30_000
                val input = it.getInputStream().buffered()
                val requestLine = readLine(input) ?: return
                val parts = requestLine.split(" ")
                if (parts.size < 3) return
                val headers = HashMap<String, String>()
                while (true) {
                    val line = readLine(input) ?: return
                    if (line.isEmpty()) break
                    val name = line.substringBefore(":").trim().lowercase()
                    val value = line.substringAfter(":", "").trim()
                    headers[name] = headers[name]?.let { old -> "$old; $value" } ?: value
                }
                val length = headers["content-length"]?.toIntOrNull() ?: 0
                val body = ByteArray(length)
                var read = 0
                while (read < length) {
                    val n = input.read(body, read, length - read)
                    if (n < 0) return
                    read += n
                }
                val method = parts[0]
                val target = parts[1]
                val path = target.substringBefore("?")
                val query = parseForm(target.substringAfter("?", ""))
                val form = if (method == "POST") parseForm(body.toString(Charsets.UTF_8)) else query
                val response = handle(Request(method, path, query, headers, form))
                val head = StringBuilder()
                    .append("HTTP/1.1 ${response.status} ${if (response.status == 200) "OK" else "Not Found"}\r\n")
                    .append("Content-Type: ${response.contentType}\r\n")
                    .append("Content-Length: ${response.body.size}\r\n")
                    .append("Connection: close\r\n")
                response.setCookie?.let { cookie -> head.append("Set-Cookie: $cookie\r\n") }
                head.append("\r\n")
                val output = it.getOutputStream()
                output.write(head.toString().toByteArray(Charsets.UTF_8))
                if (method != "HEAD") output.write(response.body)
                output.flush()
            }
        } catch (e: IOException) {
            // The client went away; nothing to answer.
        }
    }

    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.size() == 0) null else line.toString("UTF-8")
            if (b == '\n'.code) return line.toString("UTF-8").removeSuffix("\r")
            line.write(b)
        }
    }

    private fun handle(request: Request): Response {
        synchronized(lock) { log.add("${request.method} ${request.path}") }
        return when ("${request.method} ${request.path}") {
            "POST /api-v1/login/captcha" -> json(loginCaptcha())
            "POST /api-v1/login" -> json(login(request))
            "GET /captcha" -> pictureCaptcha(request)
            "POST /api-v1/sendSms" -> json(sendSms(request))
            "POST /api-v1/register" -> json(register(request))
            "POST /api-v1/forget" -> json(forget(request))
            "GET /user/baseInfo" -> json(baseInfo(request))
            "POST /api/v5/orderList" -> json(orderList(request, DIAL))
            "POST /api/v10/orderList" -> json(
                when (request.query["pid"]) {
                    "10" -> orderList(request, RESIDENTIAL)
                    "11" -> orderList(request, EXCLUSIVE)
                    else -> fail("参数错误")
                }
            )
            "POST /cloud/orders" -> json(orderList(request, CLOUD))
            "GET /legal/terms" -> legal("使用条款", "使用本加速器即表示您同意遵守本服务的各项使用规则。")
            "GET /legal/privacy" -> legal("隐私政策", "我们仅收集提供加速服务所必需的手机号与订单信息。")
            "GET /legal/violation" -> legal("违规说明", "禁止利用加速线路从事任何违反法律法规的活动。")
            else -> Response(404, JSON_TYPE, """{"code":404,"msg":"接口不存在"}""".toByteArray(Charsets.UTF_8))
        }
    }

    private fun loginCaptcha(): String {
        val id = randomHex(16)
        val answer = digits(4)
        synchronized(lock) {
            challenges[id] = Challenge(answer, System.currentTimeMillis() + 300_000)
            lastChallenge = id
        }
        val image = "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(answer))
        return ok("ok", """{"challenge_id":${quote(id)},"image":${quote(image)},"expires_in":300}""")
    }

    private fun login(request: Request): String = synchronized(lock) {
        // Each challenge gets exactly one try, right or wrong.
        val challenge = challenges.remove(request.field("challenge_id"))
        if (challenge == null || challenge.expiresAt < System.currentTimeMillis() ||
            challenge.answer != request.field("captcha_code").trim()
        ) {
            return fail("图形验证码错误")
        }
        val phone = request.field("phone").trim()
        val account = accounts[phone]
        if (account == null || account.password != request.field("password")) return fail("手机号或密码错误")
        ok("登录成功", """{"token":${quote(issueToken(phone))}}""")
    }

    private fun pictureCaptcha(request: Request): Response {
        val existing = request.sessionId()
        val session = existing ?: randomHex(16)
        val answer = digits(4)
        synchronized(lock) {
            pictureAnswers[session] = answer
            lastPicture = answer
        }
        return Response(200, "image/png", captchaPng(answer), if (existing == null) "SESSID=$session; Path=/" else null)
    }

    private fun sendSms(request: Request): String = synchronized(lock) {
        val phone = request.field("phone").trim()
        if (phone.isEmpty()) return fail("请输入手机号")
        val session = request.sessionId()
        val expected = session?.let { pictureAnswers[it] }
        if (expected == null || expected != request.field("").trim()) return fail("图形验证码错误")
        pictureAnswers.remove(session)
        // No message is sent anywhere; the code is only kept in memory, where smsCode reads it,
        // unlike a real site, which texts it to the phone.
        smsCodes[phone] = digits(6)
        ok("发送成功", null)
    }

    private fun register(request: Request): String = synchronized(lock) {
        val phone = request.field("phone").trim()
        val password = request.field("password")
        val code = smsCodes[phone]
        if (code == null || code != request.field("yzcode").trim()) return fail("短信验证码错误")
        if (phone in accounts) return fail("该手机号已注册")
        if (password.length !in 6..20) return fail("密码长度须为6-20位")
        createAccount(phone, password)
        smsCodes.remove(phone)
        ok("注册成功", """{"token":${quote(issueToken(phone))}}""")
    }

    private fun forget(request: Request): String = synchronized(lock) {
        val phone = request.field("phone").trim()
        val password = request.field("password")
        val code = smsCodes[phone]
        if (code == null || code != request.field("code").trim()) return fail("短信验证码错误")
        val account = accounts[phone] ?: return fail("该手机号未注册")
        if (password != request.field("password2")) return fail("两次输入的密码不一致")
        if (password.length !in 6..20) return fail("密码长度须为6-20位")
        account.password = password
        smsCodes.remove(phone)
        ok("密码重置成功", null)
    }

    private fun baseInfo(request: Request): String = synchronized(lock) {
        val account = accountFor(request) ?: return NOT_LOGGED_IN
        val cents = account.balanceCents
        val balance = "${cents / 100}.${(cents % 100).toString().padStart(2, '0')}"
        ok("ok", """{"balance":${quote(balance)},"order_count":${account.orders.values.sumOf { it.size }}}""")
    }

    private fun orderList(request: Request, group: String): String = synchronized(lock) {
        val account = accountFor(request) ?: return NOT_LOGGED_IN
        val page = request.field("page").toIntOrNull()?.takeIf { it >= 1 } ?: 1
        val limit = request.field("limit").toIntOrNull()?.takeIf { it >= 1 } ?: 20
        val orders = account.orders[group].orEmpty().drop((page - 1) * limit).take(limit)
        if (group == CLOUD) {
            val lines = orders.joinToString(",") { quote("$lineHost|$linePort|$lineUsername|$linePassword|${it.endTime}") }
            """{"code":0,"msg":"ok","data":{"list":[$lines]}}"""
        } else {
            """{"code":0,"msg":"ok","data":[${orders.joinToString(",") { orderJson(it) }}]}"""
        }
    }

    private fun orderJson(order: Order): String =
        "{" +
            "\"ORDER_ID\":${quote(order.id.toString())}," +
            "\"ORDER_NO\":${quote("NO2026" + order.id.toString().padStart(6, '0'))}," +
            "\"PROJECT_NAME\":${quote(order.project)}," +
            "\"ADDRESS_NAME\":${quote(order.region)}," +
            "\"SERVER\":${quote(lineHost)}," +
            "\"PORT\":$linePort," +
            "\"ORDER_USERNAME\":${quote(lineUsername)}," +
            "\"ORDER_PASSWORD\":${quote(linePassword)}," +
            "\"ORDER_ENDTIME\":${quote(order.endTime)}," +
            "\"ORDER_STAT\":${quote(if (order.usable) "1" else "0")}" +
            "}"

    private fun legal(title: String, paragraph: String): Response {
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1><p>$paragraph</p></body></html>"
        return Response(200, "text/html; charset=utf-8", html.toByteArray(Charsets.UTF_8))
    }

    // ---- state helpers (callers hold lock) ----

    private fun createAccount(phone: String, password: String) {
        fun order(project: String, region: String, usable: Boolean = true) =
            Order(nextOrderId++, project, region, usable, if (usable) "2027-12-31 23:59:59" else "2025-12-31 23:59:59")
        // Every account, from addAccount or from register, starts with the same fixed balance of
        // 88.00 and the same orders, two in the Dial group and one in each other group, all
        // pointing at the one line given to the constructor.
        accounts[phone] = Account(
            password = password,
            balanceCents = 8800,
            orders = mapOf(
                DIAL to listOf(order("王者荣耀", "广东-深圳"), order("和平精英", "浙江-杭州", usable = false)),
                RESIDENTIAL to listOf(order("英雄联盟", "上海")),
                EXCLUSIVE to listOf(order("原神", "北京")),
                CLOUD to listOf(order("云线路", "四川-成都"))
            )
        )
    }

    private fun issueToken(phone: String): String {
        val token = randomHex(24)
        tokens[token] = phone
        return token
    }

    private fun accountFor(request: Request): Account? =
        request.token()?.let { tokens[it] }?.let { accounts[it] }

    // ---- small utilities ----

    private fun randomHex(bytes: Int): String {
        val buffer = ByteArray(bytes)
        random.nextBytes(buffer)
        return buffer.joinToString("") { "%02x".format(it) }
    }

    private fun digits(count: Int): String = (1..count).map { '0' + random.nextInt(10) }.joinToString("")

    private fun parseForm(text: String): Map<String, String> =
        text.split("&").filter { it.isNotEmpty() }.associate { pair ->
            URLDecoder.decode(pair.substringBefore("="), "UTF-8") to URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
        }

    private fun ok(msg: String, data: String?): String =
        if (data == null) """{"code":200,"msg":${quote(msg)}}""" else """{"code":200,"msg":${quote(msg)},"data":$data}"""

    private fun fail(msg: String): String = """{"code":400,"msg":${quote(msg)}}"""

    private fun json(text: String) = Response(200, JSON_TYPE, text.toByteArray(Charsets.UTF_8))

    private fun daemon(name: String, body: () -> Unit) {
        Thread(body, name).apply { isDaemon = true }.start()
    }

    // Draws the digits as seven-segment figures, so no font is needed.
    private fun captchaPng(answer: String): ByteArray {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(16 + 24 * answer.length, 40, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(245, 245, 245)
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color(30, 60, 140)
        answer.forEachIndexed { index, c -> drawDigit(g, 8 + index * 24, 6, c - '0') }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun drawDigit(g: Graphics2D, x: Int, y: Int, digit: Int) {
        val w = 16
        val h = 28
        val t = 3
        val segments = SEGMENTS[digit]
        fun on(bit: Int) = segments and (1 shl (6 - bit)) != 0
        if (on(0)) g.fillRect(x, y, w, t) // a: top
        if (on(1)) g.fillRect(x + w - t, y, t, h / 2) // b: upper right
        if (on(2)) g.fillRect(x + w - t, y + h / 2, t, h / 2) // c: lower right
        if (on(3)) g.fillRect(x, y + h - t, w, t) // d: bottom
        if (on(4)) g.fillRect(x, y + h / 2, t, h / 2) // e: lower left
        if (on(5)) g.fillRect(x, y, t, h / 2) // f: upper left
        if (on(6)) g.fillRect(x, y + h / 2 - t / 2, w, t) // g: middle
    }

    private fun quote(text: String): String = JSONObject.quote(text)

    private companion object {
        const val DIAL = "Dial"
        const val RESIDENTIAL = "ResidentialW"
        const val EXCLUSIVE = "ExclusiveW"
        const val CLOUD = "Cloud"
        const val JSON_TYPE = "application/json; charset=utf-8"
        const val NOT_LOGGED_IN = """{"code":401,"msg":"请先登录"}"""

        // Segments a..g, a in the highest of the seven bits.
        val SEGMENTS = intArrayOf(0x7e, 0x30, 0x6d, 0x79, 0x33, 0x5b, 0x5f, 0x70, 0x7f, 0x7b)
    }
}
