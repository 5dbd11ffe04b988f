// Replacement for the app's backend: HTTP and JSON on the JDK's server, written from the app's clients.
package com.example.gpstest.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/** One request as a route sees it. */
internal class Req(val exchange: HttpExchange, val args: List<String>, raw: ByteArray) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotBlank() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
    val body: JSONObject = if (raw.isEmpty()) JSONObject() else runCatching { JSONObject(String(raw, Charsets.UTF_8)) }
        .getOrElse { throw ApiError(400, "请求内容不是 JSON 对象。") }
    val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer").trim()
    val origin = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}")
    val devMode = exchange.requestHeaders.getFirst("X-LIMI-DEV-MODE") == "1"
    fun q(name: String) = query[name].orEmpty()
    fun user() = q("user_id").trim().ifBlank { throw ApiError(400, "缺少 user_id。") }
    fun id() = args[0].toInt()
}

/** A reply that is not JSON: a page or an image. */
internal class Blob(val type: String, val bytes: ByteArray)

internal class Route(val method: String, path: String, val run: (Req) -> Any) {
    val pattern = Regex(path.replace("{n}", "(\\d+)").replace("{s}", "([^/]+)"))
}

/**
 * The backend replacement. Binds 127.0.0.1 only; port 0 takes a free port. Seed data is read from
 * stubs/backend/data under the working directory (the project root, where Maven runs).
 */
class BackendServer(port: Int = 0) {
    private val data = File("stubs/backend/data")
    val state = BackendState(data)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** For tests: runs with "METHOD path" on the request's thread once its reply is made, before it is sent. */
    internal var beforeReply: (String) -> Unit = {}

    private val s = state
    private val routes = listOf(
        Route("POST", "/api/auth/request-code") { s.requestCode(it.body.optString("phone_number"), email = false) },
        Route("POST", "/api/auth/request-email-code") { s.requestCode(it.body.optString("email"), email = true) },
        Route("POST", "/api/auth/login-by-code") { s.login(it.body.optString("phone_number"), it.body.optString("code"), it.body.optString("user_id")) },
        Route("POST", "/api/auth/login-by-email") { s.login(it.body.optString("email"), it.body.optString("code"), it.body.optString("user_id")) },
        Route("GET", "/api/auth/me") { s.me(it.token) },
        Route("POST", "/api/auth/accept-user-agreement") { s.acceptAgreement(it.token, it.body.optString("agreement_version")) },
        Route("POST", "/api/auth/logout") { s.logout(it.token) },
        Route("GET", "/api/mobile/invite-code/status") { s.inviteStatus(it.token) },
        Route("POST", "/api/mobile/invite-code/verify") { s.verifyInvite(it.token, it.body.optString("code")) },
        Route("GET", "/api/mobile/points") { s.pointsSummary(it.token) },
        Route("POST", "/api/mobile/points/redeem") { s.redeem(it.token, it.body.optString("code")) },
        Route("GET", "/api/mobile/points/payments/options") { s.userOf(it.token); s.payments },
        Route("POST", "/api/mobile/points/payments/orders") { s.createOrder(it.token, it.body.optString("package_id"), it.body.optString("provider")) },
        // Stand-in for Google Play billing: no purchase is ever confirmed, so nothing is granted.
        Route("POST", "/api/mobile/points/google-play/mock-purchase") { s.userOf(it.token); throw ApiError(402, "购买未完成：Google Play 结算不可用，未发放点数。") },
        Route("PUT", "/api/mobile/points/preferences") { s.savePreferences(it.token, it.body.optInt("daily_extra_count", -1)) },
        Route("GET", "/api/mobile/today-record-plan") { s.planJson(s.userOf(it.token)) },
        Route("PUT", "/api/mobile/today-record-plan") { s.savePlan(it.token, it.body.optInt("target_photo_count"), it.body.optString("date_key")) },
        Route("POST", "/api/mobile/today-record-plan/stop") { s.stopPlan(it.token) },
        Route("POST", "/api/mobile/today-record-plan/resume") { s.resumePlan(it.token) },
        Route("GET", "/api/mobile/user-roles") { s.rolesJson(it.user(), it.origin) },
        Route("POST", "/api/mobile/user-roles") { s.saveRole(bodyUser(it), null, it.body, it.origin) },
        Route("POST", "/api/mobile/user-roles/active") { s.activateRole(bodyUser(it), it.body.optInt("role_id"), it.origin) },
        Route("PUT", "/api/mobile/user-roles/{n}") { s.saveRole(bodyUser(it), it.id(), it.body, it.origin) },
        Route("DELETE", "/api/mobile/user-roles/{n}") { s.deleteRole(it.user(), it.id(), it.origin) },
        Route("GET", "/api/mobile/profile/latest-image") { s.latestImage(it.user(), it.q("image_kind")) },
        Route("POST", "/api/mobile/profile/upload-image") { s.uploadProfileImage(it.body) },
        Route("POST", "/api/mobile/profile/delete-image") { s.deleteImage(bodyUser(it), it.body.optString("image_kind")) },
        Route("GET", "/api/mobile/profile/quota-rules") { it.user(); s.quotaRules() },
        Route("GET", "/api/mobile/profile/default-avatar-image") { image("avatar.png") },
        Route("GET", "/api/mobile/user-scene-library") { s.sceneLibrary(it.user()) },
        Route("POST", "/api/mobile/user-scene-library/upload") { s.uploadScene(it.body) },
        Route("PATCH", "/api/mobile/user-scene-library/{n}/scene-type") { s.setSceneType(it.id(), it.body) },
        Route("DELETE", "/api/mobile/user-scene-library/{n}") { s.deleteScene(it.user(), it.id()) },
        Route("GET", "/api/mobile/timeline-photos") { s.timeline(it.user(), it.q("limit").toIntOrNull() ?: 300, it.origin) },
        Route("GET", "/api/mobile/desk-photos") { s.deskPhotos(it.user(), it.q("limit").toIntOrNull() ?: 6, it.origin) },
        Route("GET", "/api/mobile/event-map/config") { s.eventMapConfig(it.token) },
        Route("GET", "/api/mobile/event-map/points") { s.eventMapPoints(it.token, it.origin) },
        Route("GET", "/api/mobile/route-capture/status") { s.routeCaptureStatus(it.user()) },
        Route("POST", "/api/mobile/route-capture/force-latest") { s.forceLatest(it.body, it.devMode) },
        Route("POST", "/api/mobile/route-capture/stop") { s.stopRoute(it.body) },
        Route("POST", "/api/mobile/location-points") { s.addLocationPoints(it.body, it.token) },
        Route("POST", "/api/scene-records/manual-upload") { s.manualUpload(it.body, it.devMode) },
        Route("GET", "/api/scene-records/{n}/theater-status") { s.theaterStatus(it.id()) },
        Route("GET", "/api/mobile/invite-queue-status") { s.inviteQueue(it.user()) },
        Route("GET", "/api/mobile/couple-space-frontend-settings") { JSONObject().put("duet_mode_enabled", true) },
        Route("GET", "/api/screens/{s}") { screen(it.args[0], it.q("date")) },
        Route("GET", "/terms.html") { page("terms.html") },
        Route("GET", "/privacy.html") { page("privacy.html") },
        Route("GET", "/mobile/event-map") { page("event-map.html") },
        Route("GET", "/static/{s}") { image(it.args[0]) },
        Route("GET", "/media/{s}") { s.media[it.args[0]]?.let { m -> Blob(m.type, m.bytes) } ?: throw ApiError(404, "图片不存在。") },
    )

    private fun bodyUser(req: Req) = req.body.optString("user_id").trim().ifBlank { throw ApiError(400, "缺少 user_id。") }

    private fun image(name: String) = s.images[name]?.let { Blob(it.type, it.bytes) } ?: throw ApiError(404, "图片不存在。")

    private fun page(name: String) = Blob("text/html; charset=utf-8", File(data, name).readBytes())

    /** A page config from its seed file; `{date}` in its text becomes the requested day (today when absent). */
    private fun screen(key: String, date: String): JSONObject {
        val file = File(data, "$key.json")
        if (key !in setOf("home", "today_companion_page", "role_story_page", "chat_page") || !file.isFile) throw ApiError(404, "页面不存在：$key")
        return JSONObject(file.readText().replace("{date}", date.ifBlank { s.dateKey() })).put("screen_key", key)
    }

    fun start(): BackendServer {
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val raw = exchange.requestBody.readBytes()
        // Clients that join a base ending in "/" send "//api/...", which URI would read as a host.
        val path = exchange.requestURI.toString().substringBefore('?').replace(Regex("/{2,}"), "/")
        val reply: Any = try {
            val matches = routes.mapNotNull { route -> route.pattern.matchEntire(path)?.let { route to it } }
            val (route, match) = matches.firstOrNull { it.first.method == exchange.requestMethod }
                ?: throw ApiError(if (matches.isEmpty()) 404 else 405, "没有这个接口：${exchange.requestMethod} $path")
            val req = Req(exchange, match.groupValues.drop(1), raw)
            synchronized(state) { route.run(req) }
        } catch (e: ApiError) {
            e
        } catch (e: Exception) {
            e.printStackTrace()
            ApiError(500, "服务器内部错误：${e.javaClass.simpleName}")
        }
        beforeReply("${exchange.requestMethod} $path")
        when (reply) {
            is Blob -> send(exchange, 200, reply.type, reply.bytes)
            is ApiError -> {
                val detail = JSONObject(reply.extra?.toString() ?: "{}").put("error", reply.message).put("message", reply.message)
                if (reply.status == 401) exchange.responseHeaders.add("WWW-Authenticate", "Bearer")
                send(exchange, reply.status, JSON, JSONObject().put("detail", detail).toString().toByteArray())
            }
            else -> send(exchange, 200, JSON, reply.toString().toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        const val JSON = "application/json; charset=utf-8"
    }
}

/** Starts the backend replacement on the port of the setting backend.port (default 8787) and keeps it running. */
fun main() {
    val server = BackendServer(System.getProperty("backend.port", "8787").toInt()).start()
    println("Backend replacement running at ${server.baseUrl}")
    Thread.currentThread().join()
}
