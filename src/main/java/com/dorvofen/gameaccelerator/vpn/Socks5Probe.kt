/*
 * Checks that a SOCKS5 proxy is usable by running a real client handshake on a fresh socket, which
 * use closes whether verify returns or throws. verify drives the order: the protect hook, a TCP
 * connect with a timeout, method negotiation offering no-auth and username/password, the
 * username/password exchange when the server picks it, and then a CONNECT to a named target unless
 * requireConnectCheck is false. Every reply goes through readExact, which turns timeouts, read
 * errors and early stream ends into Failure subclasses tagged with a stage, so callers can tell
 * which step broke.
 */
package com.dorvofen.gameaccelerator.vpn

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

object Socks5Probe {
    const val STAGE_TCP = "tcp"
    const val STAGE_PROTECT = "protect"
    const val STAGE_METHOD = "method"
    const val STAGE_AUTH = "auth"
    const val STAGE_CONNECT = "connect"
    const val STAGE_RESPONSE = "response"

    private const val VERSION = 5
    private const val AUTH_VERSION = 1
    private const val METHOD_NO_AUTH = 0
    private const val METHOD_USERNAME_PASSWORD = 2
    private const val METHOD_NOT_ACCEPTABLE = 0xff
    private const val ATYP_DOMAIN = 3

    fun verify(
        host: String,
        port: Int,
        username: String,
        password: String,
        targetHost: String,
        targetPort: Int,
        timeoutMs: Int,
        requireConnectCheck: Boolean = true,
        socketFactory: () -> Socket = { Socket() },
        protectSocket: (Socket) -> Boolean = { true },
        log: (String) -> Unit = {},
    ) {
        socketFactory().use { socket ->
            log("protect socket before tcp connect")
            // A thrown exception is logged and, through getOrDefault(false), treated like a false
            // result; neither outcome stops the probe, it only adds a log line.
            val protected = runCatching { protectSocket(socket) }
                .onSuccess { ok ->
                    if (ok) log("protect socket ok")
                }
                .onFailure { failure ->
                    log("protect socket threw ${failure.javaClass.name}: ${failure.message}; continue preflight")
                }
                .getOrDefault(false)
            if (!protected) {
                log("protect socket returned false; continue preflight")
            }
            log("tcp connect start host=$host port=$port timeoutMs=$timeoutMs")
            try {
                socket.connect(InetSocketAddress(host, port), timeoutMs)
                // soTimeout is set only after connect succeeds, and it bounds every later read in
                // readExact; a read that waits longer becomes TimeoutFailure.
                socket.soTimeout = timeoutMs
            } catch (e: SocketTimeoutException) {
                throw TcpFailure("", e)
            } catch (e: IOException) {
                throw TcpFailure("", e)
            }
            log("tcp connect ok local=${socket.localAddress.hostAddress}:${socket.localPort} remote=$host:$port")

            val input = socket.getInputStream()
            val output = socket.getOutputStream()
            negotiateMethod(input, output, username, password, log)
            if (requireConnectCheck) {
                connectTarget(input, output, targetHost, targetPort, log)
            } else {
                log("connect target check skipped")
            }
        }
    }

    private fun negotiateMethod(
        input: InputStream,
        output: OutputStream,
        username: String,
        password: String,
        log: (String) -> Unit,
    ) {
        log("method negotiation send methods=no_auth,username_password")
        // Greeting: version 5, two methods, then no-auth (0) and username/password (2), i.e. bytes
        // 05 02 00 02; the reply is the version plus the chosen method.
        output.write(byteArrayOf(VERSION.toByte(), 2, METHOD_NO_AUTH.toByte(), METHOD_USERNAME_PASSWORD.toByte()))
        output.flush()
        val response = readExact(input, 2, STAGE_METHOD)
        // Masking with 0xff turns the signed byte into 0..255, so a reply byte 0xff reads as 255
        // rather than -1.
        val version = response[0].toInt() and 0xff
        val method = response[1].toInt() and 0xff
        log("method negotiation response version=0x${hex(version)} method=0x${hex(method)}")
        if (version != VERSION) throw ResponseFailure(STAGE_METHOD)
        when (method) {
            METHOD_NO_AUTH -> log("method no_auth accepted")
            METHOD_USERNAME_PASSWORD -> authenticate(input, output, username, password, log)
            METHOD_NOT_ACCEPTABLE -> throw UnsupportedAuthFailure()
            else -> throw UnsupportedAuthFailure()
        }
    }

    private fun authenticate(
        input: InputStream,
        output: OutputStream,
        username: String,
        password: String,
        log: (String) -> Unit,
    ) {
        val user = username.toByteArray(Charsets.UTF_8)
        val pass = password.toByteArray(Charsets.UTF_8)
        // Each length travels in a single byte, so UTF-8 forms longer than 255 bytes are rejected
        // before anything is sent; the limit counts bytes, not characters.
        if (user.size > 255 || pass.size > 255) throw AuthFailure("SOCKS5 账号或密码过长")
        log("auth send usernameLength=${user.size} passwordLength=${pass.size}")
        output.write(byteArrayOf(AUTH_VERSION.toByte(), user.size.toByte()))
        output.write(user)
        // write(Int) sends only the low eight bits, which holds the full size because of the 255
        // check above.
        output.write(pass.size)
        output.write(pass)
        output.flush()
        val response = readExact(input, 2, STAGE_AUTH)
        val version = response[0].toInt() and 0xff
        val status = response[1].toInt() and 0xff
        log("auth response version=0x${hex(version)} status=0x${hex(status)}")
        if (version != AUTH_VERSION) throw ResponseFailure(STAGE_AUTH)
        if (status != 0) throw AuthFailure("")
    }

    private fun connectTarget(
        input: InputStream,
        output: OutputStream,
        targetHost: String,
        targetPort: Int,
        log: (String) -> Unit,
    ) {
        val host = targetHost.toByteArray(Charsets.UTF_8)
        if (host.size > 255) throw ConnectFailure("SOCKS5 出口连通性检查目标过长")
        log("connect target send target=$targetHost:$targetPort")
        // Request header: version 5, command 1 (CONNECT), reserved 0, address type 3 (domain
        // name), then the name's byte length.
        output.write(byteArrayOf(VERSION.toByte(), 1, 0, ATYP_DOMAIN.toByte(), host.size.toByte()))
        output.write(host)
        // Port in big-endian order: 443 gives 0x01 then 0xBB; only the low 16 bits of targetPort
        // are sent.
        output.write(byteArrayOf(((targetPort shr 8) and 0xff).toByte(), (targetPort and 0xff).toByte()))
        output.flush()
        // The reply head is version, status, reserved and address type; the reserved byte at index
        // 2 is not checked.
        val head = readExact(input, 4, STAGE_CONNECT)
        val version = head[0].toInt() and 0xff
        val status = head[1].toInt() and 0xff
        val atyp = head[3].toInt() and 0xff
        log("connect target response version=0x${hex(version)} status=0x${hex(status)} atyp=0x${hex(atyp)}")
        if (version != VERSION) throw ResponseFailure(STAGE_CONNECT)
        if (status != 0) throw ConnectFailure("SOCKS5 出口连通性检查失败，请稍后重试")
        // Skip the bound address (IPv4, domain or IPv6) followed by the bound port
        when (atyp) {
            1 -> readExact(input, 4, STAGE_CONNECT)
            // A domain bound address is one length byte followed by that many bytes, so the length
            // read here sizes the next read; a length of 0 reads nothing.
            ATYP_DOMAIN -> readExact(input, readExact(input, 1, STAGE_CONNECT)[0].toInt() and 0xff, STAGE_CONNECT)
            4 -> readExact(input, 16, STAGE_CONNECT)
            else -> throw ResponseFailure(STAGE_CONNECT)
        }
        // The two bound-port bytes are read only to drain the reply; their value is ignored.
        readExact(input, 2, STAGE_CONNECT)
        log("connect target ok")
    }

    /**
     * read may return fewer bytes than asked, so this loops until length bytes arrive; for length
     * 4 with reads of 3 then 1, offset goes 0, 3, 4.
     */
    private fun readExact(input: InputStream, length: Int, stage: String): ByteArray {
        val bytes = ByteArray(length)
        var offset = 0
        while (offset < length) {
            val read = try {
                input.read(bytes, offset, length - offset)
            } catch (e: SocketTimeoutException) {
                throw TimeoutFailure(stage, e)
            } catch (e: IOException) {
                throw ResponseFailure(stage, e)
            }
            // A result of -1 means the server closed the stream before sending the full reply.
            if (read < 0) throw ResponseFailure(stage)
            offset += read
        }
        return bytes
    }

    private fun hex(value: Int): String = value.toString(16).padStart(2, '0')

    /**
     * Extending IOException lets these failures pass through IOException handlers while stage
     * still names the step that failed.
     */
    sealed class Failure(
        val stage: String,
        message: String,
        cause: Throwable? = null,
    ) : IOException(message, cause)

    class ProtectFailure(cause: Throwable? = null) : Failure(STAGE_PROTECT, "", cause)
    class TcpFailure(message: String, cause: Throwable? = null) : Failure(STAGE_TCP, message, cause)
    class TimeoutFailure(stage: String, cause: Throwable? = null) :
        Failure(stage, "SOCKS5 服务响应超时，请稍后重试", cause)
    class AuthFailure(message: String) : Failure(STAGE_AUTH, message)
    class UnsupportedAuthFailure : Failure(STAGE_METHOD, "")
    class ConnectFailure(message: String) : Failure(STAGE_CONNECT, message)
    class ResponseFailure(stage: String, cause: Throwable? = null) : Failure(stage, "", cause)
}
