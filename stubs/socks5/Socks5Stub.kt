// Stand-in for a SOCKS5 proxy line (RFC 1928 with RFC 1929 username/password), for tests;
// CONNECT destinations can be routed to local stand-ins by "host:port".
package stubs.socks5

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Socks5Stub(
    val username: String?,
    val password: String?,
    routes: Map<String, InetSocketAddress> = emptyMap()
) {
    val routes: MutableMap<String, InetSocketAddress> = ConcurrentHashMap(routes)
    val connectCount = AtomicInteger()

    private var server: ServerSocket? = null
    private val open = ConcurrentHashMap.newKeySet<Socket>()

    val port: Int
        get() = server?.localPort ?: error("not started")

    fun setRoute(key: String, addr: InetSocketAddress) {
        routes[key] = addr
    }

    fun start(): Socks5Stub {
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        server = socket
        daemon("socks5-accept") {
            while (!socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    break
                }
                open.add(client)
                daemon("socks5-client") { handle(client) }
            }
        }
        return this
    }

    fun stop() {
        server?.close()
        open.forEach { closeQuietly(it) }
        open.clear()
    }

    private fun handle(client: Socket) {
        var target: Socket? = null
        var handedOff = false
        try {
            client.soTimeout = 30_000
            val input = DataInputStream(client.getInputStream())
            val output = client.getOutputStream()

            // Greeting: VER NMETHODS METHODS...
            if (input.readUnsignedByte() != 5) return
            val methods = ByteArray(input.readUnsignedByte()).also { input.readFully(it) }.map { it.toInt() and 0xff }
            val wanted = if (username == null) 0x00 else 0x02
            if (wanted !in methods) {
                output.write(byteArrayOf(5, 0xff.toByte()))
                output.flush()
                return
            }
            output.write(byteArrayOf(5, wanted.toByte()))
            output.flush()

            if (wanted == 0x02) {
                // RFC 1929: VER ULEN UNAME PLEN PASSWD
                if (input.readUnsignedByte() != 1) return
                val user = String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) }, Charsets.UTF_8)
                val pass = String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) }, Charsets.UTF_8)
                val ok = user == username && pass == (password ?: "")
                output.write(byteArrayOf(1, if (ok) 0 else 1))
                output.flush()
                if (!ok) return
            }

            // Request: VER CMD RSV ATYP DST.ADDR DST.PORT
            if (input.readUnsignedByte() != 5) return
            val cmd = input.readUnsignedByte()
            input.readUnsignedByte()
            val host = when (input.readUnsignedByte()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress
                3 -> String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) }, Charsets.UTF_8)
                4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress
                else -> {
                    reply(output, 0x08, null)
                    return
                }
            }
            val port = input.readUnsignedShort()
            // Only CONNECT (1) is served; BIND and UDP ASSOCIATE, which RFC 1928 also defines, get
            // reply 0x07, command not supported.
            if (cmd != 1) {
                reply(output, 0x07, null)
                return
            }

            val destination = routes["$host:$port"] ?: InetSocketAddress(host, port)
            val connected = Socket()
            target = connected
            open.add(connected)
            try {
                connected.connect(destination, 10_000)
            } catch (e: IOException) {
                reply(output, failureCode(e), null)
                return
            }
            connectCount.incrementAndGet()
            reply(output, 0x00, connected)
            client.soTimeout = 0
            relay(client, connected)
            handedOff = true
        } catch (e: IOException) {
            // The client went away or spoke nonsense; just drop the connection.
        } finally {
            if (!handedOff) {
                listOfNotNull(client, target).forEach {
                    closeQuietly(it)
                    open.remove(it)
                }
            }
        }
    }

    private fun failureCode(e: IOException): Int = when (e) {
        is UnknownHostException, is NoRouteToHostException, is SocketTimeoutException -> 0x04
        is ConnectException -> 0x05
        else -> 0x01
    }

    private fun reply(output: OutputStream, code: Int, bound: Socket?) {
        val local = bound?.localAddress
        val address = if (local is Inet4Address) local.address else ByteArray(4)
        val port = bound?.localPort ?: 0
        output.write(byteArrayOf(5, code.toByte(), 0, 1) + address + byteArrayOf((port shr 8).toByte(), port.toByte()))
        output.flush()
    }

    // Copies both ways; each direction half-closes its destination at end of stream, and both
    // sockets are closed once both directions are done (or either fails).
    private fun relay(client: Socket, target: Socket) {
        val remaining = AtomicInteger(2)
        fun finish(failed: Boolean) {
            if (remaining.decrementAndGet() == 0 || failed) {
                listOf(client, target).forEach {
                    closeQuietly(it)
                    open.remove(it)
                }
            }
        }
        fun pump(name: String, from: Socket, to: Socket) = daemon(name) {
            var failed = false
            try {
                copy(from.getInputStream(), to.getOutputStream())
                to.shutdownOutput()
            } catch (e: IOException) {
                failed = true
            }
            finish(failed)
        }
        pump("socks5-up", client, target)
        pump("socks5-down", target, client)
    }

    private fun copy(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(16 * 1024)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) return
            output.write(buffer, 0, n)
            output.flush()
        }
    }

    private fun closeQuietly(socket: Socket) {
        try {
            socket.close()
        } catch (e: IOException) {
        }
    }

    private fun daemon(name: String, body: () -> Unit) {
        Thread(body, name).apply { isDaemon = true }.start()
    }
}
