// Stand-in for the app's own server, which can't be had here: REST (JDK HttpServer) on
// 127.0.0.1:8090 under /api/ and /payment/, socket.io (netty-socketio) on 127.0.0.1:8091.
// Settings (system properties): stub.port, stub.version, stub.force.
package stubserver

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

object StubServer {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var state: State? = null
    @Volatile private var http: HttpServer? = null
    private var io: SocketIOServer? = null
    private var started = false

    /**
     * Starts REST and socket on their fixed ports once for the whole JVM; later calls do nothing. If the
     * port is taken (a copy of this class in another class loader, e.g. another Robolectric sandbox, or
     * another process runs it), that server is used: lastCode and reset then ask it over HTTP.
     */
    @Synchronized
    fun ensureStarted() {
        if (started) return
        started = true
        val daemon = ThreadFactory { r -> Thread(r).apply { isDaemon = true } }
        val server = try { HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0) } catch (e: BindException) {
            println("Stub server: $HTTP is taken, using the server running there"); return
        }
        state = State.load()
        http = serve(server)
        io = SocketIOServer(Configuration().apply {
            hostname = "127.0.0.1"; port = PORT + 1; socketConfig.isReuseAddress = true
        }).apply {
            addEventListener("authenticate", Map::class.java) { client, data, _ ->
                val uid = synchronized(this@StubServer) { state!!.tokens[data?.get("token")?.toString()] }
                if (uid != null) client.set("uid", uid) else client.del("uid")
                client.sendEvent("authenticate", mapOf("status" to if (uid != null) 1 else 0))
            }
            addEventListener("heartbeat", Any::class.java) { _, _, _ -> }
            start()
        }
        Executors.newSingleThreadScheduledExecutor(daemon).apply {
            scheduleAtFixedRate({ runCatching { tick() }.onFailure { it.printStackTrace() } }, 3, 3, TimeUnit.SECONDS)
            scheduleAtFixedRate({ io?.broadcastOperations?.sendEvent("heartbeat", now()) }, 5, 10, TimeUnit.SECONDS)
        }
        println("Stub server: REST $HTTP/api/ , socket.io $SOCKET")
    }

    private fun serve(server: HttpServer) = server.apply {
        createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r).apply { isDaemon = true } }
        start()
    }

    /** Runs [block] with the REST server down, as when the phone has no connection. */
    fun offline(block: () -> Unit) {
        http!!.stop(0)
        try { block() } finally { http = serve(HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)) }
    }

    /** The last code the SMS stand-in "texted" to this mobile, or null. */
    fun lastCode(mobile: String): String? {
        if (http == null) return gson.fromJson(remote("GET", "stub/code/$mobile"), Map::class.java)["code"] as String?
        synchronized(this) { return state!!.sent[mobile] }
    }

    /** Reloads the seed state (users, tracers, tokens, codes ...). */
    fun reset() { if (http != null) synchronized(this) { state = State.load() } else remote("POST", "stub/reset") }

    private fun remote(method: String, path: String) = (URL("$HTTP/$path").openConnection() as HttpURLConnection)
        .run { requestMethod = method; inputStream.readBytes().toString(Charsets.UTF_8) }

    /** Every 3 s: the authenticated users' tracers take one step along their tracks and are sent. */
    private fun tick() {
        val clients = io!!.allClients.filter { it.has("uid") }
        synchronized(this) {
            val s = state!!
            val uids = clients.map { it.get<Int>("uid") }.toSet()
            val live = s.tracers.filter { it.userId in uids && !s.expired(it) && it.points.isNotEmpty() }
            live.forEach { s.advance(it) }
            for (c in clients) c.sendEvent("lastLocations", live.filter { it.userId == c.get<Int>("uid") }.map { s.live(it) })
        }
    }

    private fun handle(ex: HttpExchange) {
        var code = 200
        var body: Any?
        try {
            val path = ex.requestURI.rawPath.removePrefix("/api/").trim('/')
            val p = form(ex.requestURI.rawQuery) + form(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val hits = routes.mapNotNull { r -> r.re.matchEntire(path)?.let { r to it } }
            val (route, m) = hits.find { it.first.method == ex.requestMethod }
                ?: throw Err(if (hits.isEmpty()) 404 else 405, "مسیر پیدا نشد")
            body = synchronized(this) {
                val s = state!!
                val token = if (route.auth == 2) p["token"]
                else ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()
                val user = if (route.auth == 0) null
                else s.users.find { it.id == s.tokens[token] } ?: throw Err(401, "Unauthenticated.")
                route.h(s, Req(p, m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, user))
            }
        } catch (e: Err) {
            code = e.code; body = mapOf("message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace(); code = 500; body = mapOf("message" to "خطای سرور: $e")
        }
        val html = body is String
        val bytes = (if (html) body as String else gson.toJson(body)).toByteArray()
        println("HTTP ${ex.requestMethod} ${ex.requestURI.path} -> $code")
        ex.responseHeaders.add("Content-Type", if (html) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val kv = it.split('=', limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }
}

/** Starts the stand-in server and blocks (README's start command; also usable standalone). */
fun main() {
    StubServer.ensureStarted()
    Thread.currentThread().join()
}
