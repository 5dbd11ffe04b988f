// Replacement for the app's backend: the in-memory state behind BackendServer, seeded from stubs/backend/data.
package com.example.gpstest.backend

import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** An answer that is not 2xx: the server sends `{"detail": {"error": message, "message": message, ...extra}}`. */
class ApiError(val status: Int, message: String, val extra: JSONObject? = null) : Exception(message)

/** A stored image: an upload, or one of the placeholder images. */
internal class Media(val bytes: ByteArray) {
    val type = if (bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()) "image/png" else "image/jpeg"
}

internal class Account(val key: String, val userId: String) {
    var agreementAt = 0L
    var agreementVersion = ""
    var inviteVerified = false
    var fixedCode = ""
}

internal class Wallet(var balance: Int) {
    var reserved = 0
    var dailyExtra = 0
    val ledger = mutableListOf<JSONObject>()
    val available get() = balance - reserved
}

internal class Plan(var target: Int) {
    var held = 0
    var active = false
    var stopped = false
    var stoppedAt = 0L
}

internal class Role(val id: Int, val userId: String, var name: String, val isDefault: Boolean) {
    var gender = ""
    var avatarAssetId = ""
    var imageAssetId = ""
}

internal class Asset(val id: String, val userId: String, val kind: String, val createdAt: Long) {
    val path get() = "/media/$id"
}

internal class SceneItem(val id: Int, val userId: String, val path: String, val createdAt: Long) {
    var sceneType = ""
    var available = false
}

/** An invite by photo (kind "invite", id = scene record id) or by the latest point (kind "force", id = run id). */
internal class Task(val id: Int, val userId: String, val kind: String, val createdAt: Long, val cost: Int, val counted: Boolean, val upload: String) {
    var status = "queued"
    var message = "已排队，等待生成。"
    var outputPath = ""
    val active get() = status == "queued" || status == "running"
}

internal class Photo(val id: Int, val userId: String, val path: String, val title: String, val text: String, val point: JSONObject?, val eventAt: Long, val updatedAt: Long)

/**
 * What the backend replacement knows: accounts and sessions, points, plans, roles, images, scene
 * library, invite and route tasks, result photos and location points. The server holds its lock
 * while it runs a request; tests read it through [sentCode] and [locationPoints].
 */
class BackendState(dataDir: File) {
    private val seedAccounts = JSONObject(File(dataDir, "accounts.json").readText())
    private val rules = JSONObject(File(dataDir, "points.json").readText())
    internal val payments = JSONObject(File(dataDir, "payments.json").readText())
    private val gate = seedAccounts.getJSONObject("invite_gate")
    private val behaviors = rules.getJSONObject("behaviors")
    private val record = rules.getJSONObject("today_record")
    private val quota = rules.getJSONObject("quota")

    internal val images = File(dataDir, "images").listFiles().orEmpty().associate { it.name to Media(it.readBytes()) }
    internal val media = mutableMapOf<String, Media>()
    private val accounts = mutableMapOf<String, Account>()
    private val sessions = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, Pair<String, Long>>()
    private val lastCodes = mutableMapOf<String, String>()
    private val wallets = mutableMapOf<String, Wallet>()
    private val plans = mutableMapOf<Pair<String, String>, Plan>()
    private val roles = mutableListOf<Role>()
    private val assets = mutableListOf<Asset>()
    private val scenes = mutableListOf<SceneItem>()
    private val tasks = mutableListOf<Task>()
    private val photos = mutableListOf<Photo>()
    private val points = mutableMapOf<String, MutableList<JSONObject>>()
    private val redeemed = mutableSetOf<String>()
    private var seq = 0
    private var lastUpdate = 0L

    init {
        val list = seedAccounts.getJSONArray("accounts")
        for (i in 0 until list.length()) {
            val seed = list.getJSONObject(i)
            val account = Account(seed.getString("account"), seed.getString("user_id"))
            account.fixedCode = seed.optString("fixed_code")
            account.inviteVerified = seed.optBoolean("invite_verified")
            account.agreementVersion = seed.optString("agreement_version")
            if (account.agreementVersion.isNotBlank()) account.agreementAt = System.currentTimeMillis()
            accounts[account.key] = account
            wallets[account.userId] = Wallet(0).also { grant(it, seed.optInt("points"), "seed", "初始点数") }
        }
    }

    /** The last login code "sent" to [account] (a phone number or an e-mail address), or null. */
    @Synchronized
    fun sentCode(account: String): String? = lastCodes[account.trim().lowercase()]

    /** The points received for [userId] by POST /api/mobile/location-points, oldest first, keys in snake_case. */
    @Synchronized
    fun locationPoints(userId: String): List<JSONObject> = points[userId].orEmpty().sortedBy { it.optLong("captured_at") }.map { JSONObject(it.toString()) }

    private fun nextId() = ++seq
    private fun now() = System.currentTimeMillis()
    internal fun dateKey(ms: Long = now()): String = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toString()
    private fun dayStart(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun behaviorCost(key: String) = behaviors.getJSONObject(key).optInt("current")

    // ---- accounts and sessions ----

    /** Stand-in for SMS and e-mail sending: prints the code it would send and records it. */
    internal fun requestCode(rawKey: String, email: Boolean): JSONObject {
        val key = rawKey.trim().lowercase()
        if (email && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(key)) throw ApiError(400, "邮箱格式不正确。")
        if (!email && !Regex("1\\d{10}").matches(key)) throw ApiError(400, "手机号格式不正确。")
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        codes[key] = code to now() + 10 * 60_000
        lastCodes[key] = code
        println("[backend] ${if (email) "e-mail" else "SMS"} stand-in: login code $code for $key")
        return JSONObject().put("ok", true)
    }

    internal fun login(rawKey: String, code: String, proposedUserId: String): JSONObject {
        val key = rawKey.trim().lowercase()
        val sent = codes[key]
        val existing = accounts[key]
        val fixed = existing != null && existing.fixedCode.isNotBlank() && existing.fixedCode == code.trim()
        if (!fixed && (sent == null || sent.first != code.trim() || sent.second < now())) throw ApiError(400, "验证码错误或已过期。")
        codes.remove(key)
        val account = existing ?: Account(key, proposedUserId.takeIf { id -> id.length > 5 && accounts.values.none { it.userId == id } } ?: "user_${nextId()}").also {
            accounts[key] = it
            wallet(it.userId)
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = account.userId
        return JSONObject().put("session_token", token).put("user_id", account.userId).put("account", accountJson(account))
    }

    private fun accountJson(account: Account): JSONObject {
        val key = account.key
        val masked = when {
            key.contains('@') -> key.take(1) + "***" + key.substring(key.indexOf('@'))
            key.length == 11 -> key.take(3) + "****" + key.takeLast(4)
            else -> key
        }
        return JSONObject().put("user_id", account.userId)
            .put("masked_email", if (key.contains('@')) masked else "").put("masked_phone_number", masked)
            .put("user_agreement_accepted_at", account.agreementAt)
            .put("user_agreement_version", account.agreementVersion)
    }

    /** The user id of a session token; an unknown or revoked token gives 401. */
    internal fun userOf(token: String): String = sessions[token] ?: throw ApiError(401, "登录状态已失效，请重新登录。")

    private fun accountOf(token: String): Account {
        val userId = userOf(token)
        return accounts.values.first { it.userId == userId }
    }

    internal fun me(token: String) = JSONObject().put("session", accountJson(accountOf(token)))

    internal fun acceptAgreement(token: String, version: String): JSONObject {
        val account = accountOf(token)
        if (version.isBlank()) throw ApiError(400, "缺少协议版本。")
        account.agreementAt = now()
        account.agreementVersion = version
        return JSONObject().put("ok", true).put("account", accountJson(account))
    }

    internal fun logout(token: String): JSONObject = JSONObject().put("ok", sessions.remove(token) != null)

    internal fun inviteStatus(token: String): JSONObject {
        val account = accountOf(token)
        return JSONObject().put("enabled", gate.optBoolean("enabled"))
            .put("required", gate.optBoolean("enabled") && gate.optBoolean("required"))
            .put("verified", account.inviteVerified)
            .put("masked_phone_number", accountJson(account).optString("masked_phone_number"))
    }

    internal fun verifyInvite(token: String, code: String): JSONObject {
        val account = accountOf(token)
        val codes = gate.getJSONArray("codes")
        if ((0 until codes.length()).none { codes.getString(it) == code.trim().uppercase() }) throw ApiError(400, "邀请码无效。")
        account.inviteVerified = true
        return inviteStatus(token)
    }

    // ---- points ----

    private fun wallet(userId: String) = wallets.getOrPut(userId) { Wallet(0).also { grant(it, seedAccounts.optInt("signup_points"), "signup", "新用户赠送") } }

    private fun entry(w: Wallet, delta: Int, reservedDelta: Int, type: String, behavior: String, note: String) {
        w.balance += delta
        w.reserved += reservedDelta
        w.ledger.add(0, JSONObject().put("id", nextId()).put("delta", delta).put("reserved_delta", reservedDelta)
            .put("entry_type", type).put("behavior", behavior).put("note", note).put("created_at", now()))
    }

    private fun grant(w: Wallet, amount: Int, type: String, note: String) { if (amount > 0) entry(w, amount, 0, type, "", note) }

    private fun reserve(userId: String, amount: Int, behavior: String, note: String) {
        val w = wallet(userId)
        if (amount > w.available) throw ApiError(400, "点数不足：需要 $amount 点，当前可用 ${w.available} 点。")
        if (amount > 0) entry(w, 0, amount, "reserve", behavior, note)
    }

    private fun release(userId: String, amount: Int, behavior: String, note: String) { if (amount > 0) entry(wallet(userId), 0, -amount, "release", behavior, note) }

    internal fun pointsSummary(token: String): JSONObject {
        val w = wallet(userOf(token))
        val n = w.dailyExtra
        val slots = JSONArray()
        listOf("morning" to "早上", "afternoon" to "下午", "evening" to "晚上").forEachIndexed { i, (key, label) ->
            slots.put(JSONObject().put("key", key).put("label", label).put("count", n / 3 + if (i < n % 3) 1 else 0))
        }
        return JSONObject()
            .put("settings", JSONObject().put("enabled", true).put("behaviors", behaviors))
            .put("account", JSONObject().put("balance", w.balance).put("reserved", w.reserved).put("available", w.available))
            .put("ledger", JSONArray(w.ledger.take(50)))
            .put("preferences", JSONObject().put("extra_slots", slots).put("daily_point_cap", rules.optInt("daily_point_cap")))
            .put("free_daily_total", record.optInt("free_target_count"))
    }

    internal fun redeem(token: String, code: String): JSONObject {
        val key = code.trim().uppercase()
        val amount = rules.getJSONObject("redeem_codes").optInt(key)
        if (amount <= 0) throw ApiError(400, "兑换码无效。")
        if (!redeemed.add(key)) throw ApiError(400, "兑换码已被使用。")
        grant(wallet(userOf(token)), amount, "redeem", "兑换码 $key")
        return pointsSummary(token)
    }

    /** Stand-in for a payment provider: the order is created and never paid. */
    internal fun createOrder(token: String, packageId: String, provider: String): JSONObject {
        userOf(token)
        val packages = payments.getJSONArray("packages")
        val pack = (0 until packages.length()).map { packages.getJSONObject(it) }.firstOrNull { it.optString("id") == packageId && it.optBoolean("enabled", true) }
            ?: throw ApiError(400, "充值套餐不存在。")
        val order = JSONObject().put("order_no", "P${dateKey().replace("-", "")}${nextId()}").put("provider", provider)
            .put("package_name", pack.optString("name")).put("amount_cents", pack.optInt("amount_cents"))
            .put("points", pack.optInt("points")).put("status", "pending")
        return JSONObject().put("ok", true).put("order", order)
    }

    internal fun savePreferences(token: String, count: Int): JSONObject {
        if (count !in 0..60) throw ApiError(400, "额外次数应在 0 到 60 之间。")
        wallet(userOf(token)).dailyExtra = count
        return JSONObject().put("ok", true)
    }

    // ---- today-record plan ----

    private fun recordCost(target: Int) = (target - record.optInt("free_target_count")).coerceAtLeast(0) * behaviorCost("today_record_photo")

    internal fun planJson(userId: String, dateKey: String = dateKey(), message: String = ""): JSONObject {
        val plan = plans[userId to dateKey]
        val w = wallet(userId)
        val min = record.optInt("min_target", 1)
        val max = record.optInt("max_target", 10)
        val held = plan?.held ?: 0
        val target = plan?.target ?: record.optInt("default_target", 3)
        val free = record.optInt("free_target_count")
        val selectable = (min..max).lastOrNull { recordCost(it) - held <= w.available } ?: min
        val slots = JSONArray()
        val hours = listOf(9, 14, 19)
        val date = LocalDate.parse(dateKey)
        listOf("morning" to "早上", "afternoon" to "下午", "evening" to "晚上").forEachIndexed { i, (key, label) ->
            slots.put(JSONObject().put("key", key).put("label", label).put("count", target / 3 + if (i < target % 3) 1 else 0))
        }
        val tomorrow = date.plusDays(1)
        val json = JSONObject()
            .put("target_photo_count", target).put("min_target", min).put("max_target", max).put("max_selectable", selectable)
            .put("already_committed_count", 0).put("remaining_photo_count", if (plan?.active == true) target else 0)
            .put("estimated_point_cost", recordCost(target)).put("available_points", w.available)
            .put("can_start", plan?.active == true || recordCost(target) - held <= w.available)
            .put("slots", slots)
            .put("free_today_record_active", free > 0).put("free_target_count", free)
            .put("free_gift_text", if (free > 0) "含每日赠送 $free 张" else "")
            .put("paid_photo_count", (target - free).coerceAtLeast(0)).put("point_unit_cost", behaviorCost("today_record_photo"))
            .put("plan_exists", plan != null).put("record_active", plan?.active == true).put("record_stopped", plan?.stopped == true)
            .put("record_status", when { plan == null -> "not_started"; plan.active -> "active"; else -> "stopped" })
            .put("stopped_at", plan?.stoppedAt ?: 0L)
            .put("date_key", dateKey).put("tomorrow_date_key", tomorrow.toString())
            .put("late_start_warning", false).put("tomorrow_first_publish_at", dayStart(tomorrow) + hours[0] * 3_600_000L)
            .put("message", message)
        if (plan?.active == true) {
            // The next slot hour after now that has a photo, else tomorrow's first.
            val due = hours.indices.map { dayStart(date) + hours[it] * 3_600_000L to it }
                .firstOrNull { (at, i) -> at > now() && slots.getJSONObject(i).optInt("count") > 0 }?.first
            val at = due ?: (dayStart(tomorrow) + hours[0] * 3_600_000L)
            val hhmm = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalTime().toString().take(5)
            json.put("next_event", JSONObject().put("due_at", at).put("short_label", hhmm).put("label", "下次同行事件 $hhmm")
                .put("is_tomorrow", due == null).put("message", ""))
        }
        return json
    }

    internal fun savePlan(token: String, target: Int, rawDateKey: String): JSONObject {
        val userId = userOf(token)
        val dateKey = rawDateKey.ifBlank { dateKey() }
        if (runCatching { LocalDate.parse(dateKey) }.isFailure) throw ApiError(400, "日期格式不正确。")
        if (target !in record.optInt("min_target", 1)..record.optInt("max_target", 10)) throw ApiError(400, "目标张数超出范围。")
        val plan = plans[userId to dateKey]
        val need = recordCost(target) - (plan?.held ?: 0)
        if (need > wallet(userId).available) return planJson(userId, dateKey, "点数不足，请降低今日目标或先获取点数。").put("can_start", false)
        if (need > 0) reserve(userId, need, "today_record_photo", "今日同行 $dateKey 预留") else release(userId, -need, "today_record_photo", "今日同行 $dateKey 调整")
        plans[userId to dateKey] = (plan ?: Plan(target)).apply { this.target = target; held += need; active = true; stopped = false }
        return planJson(userId, dateKey, "今日同行计划已保存。")
    }

    internal fun stopPlan(token: String): JSONObject {
        val userId = userOf(token)
        val plan = plans[userId to dateKey()] ?: throw ApiError(400, "今天还没有同行计划。")
        // No new events start after a stop, so the points held for them go back.
        release(userId, plan.held, "today_record_photo", "今日同行停止")
        plan.apply { held = 0; active = false; stopped = true; stoppedAt = now() }
        return planJson(userId, message = "今日同行已停止。")
    }

    internal fun resumePlan(token: String): JSONObject {
        val userId = userOf(token)
        val plan = plans[userId to dateKey()] ?: throw ApiError(400, "今天还没有同行计划。")
        if (plan.active) return planJson(userId)
        val need = recordCost(plan.target)
        if (need > wallet(userId).available) return planJson(userId, message = "点数不足，请降低今日目标或先获取点数。").put("can_start", false)
        reserve(userId, need, "today_record_photo", "今日同行继续")
        plan.apply { held = need; active = true; stopped = false }
        return planJson(userId, message = "今日同行已继续。")
    }

    // ---- roles ----

    private fun rolesOf(userId: String): List<Role> {
        if (roles.none { it.userId == userId }) roles.add(Role(nextId(), userId, "LIMI", true))
        return roles.filter { it.userId == userId }
    }

    private val activeRoles = mutableMapOf<String, Int>()

    internal fun rolesJson(userId: String, origin: String, message: String = ""): JSONObject {
        val list = rolesOf(userId)
        val activeId = activeRoles[userId]?.takeIf { id -> list.any { it.id == id } } ?: list.first().id
        fun url(assetId: String, fallback: String) = origin + (assets.firstOrNull { it.id == assetId }?.path ?: fallback)
        val items = list.map { role ->
            JSONObject().put("id", role.id).put("display_name", role.name).put("gender", role.gender)
                .put("role_type", if (role.isDefault) "preset" else "custom").put("is_default", role.isDefault)
                .put("is_active", role.id == activeId)
                .put("avatar_asset_id", role.avatarAssetId).put("avatar_url", url(role.avatarAssetId, "/static/avatar.png"))
                .put("image_asset_id", role.imageAssetId).put("image_url", url(role.imageAssetId, "/static/card.png"))
        }
        return JSONObject().put("ok", true).put("message", message)
            .put("active_role", items.first { it.getBoolean("is_active") }).put("items", JSONArray(items))
    }

    private fun roleOf(userId: String, id: Int) = rolesOf(userId).firstOrNull { it.id == id } ?: throw ApiError(404, "角色不存在。")

    internal fun saveRole(userId: String, id: Int?, body: JSONObject, origin: String): JSONObject {
        val name = body.optString("display_name").trim()
        if (name.isBlank()) throw ApiError(400, "角色名字不能为空。")
        val avatar = body.optString("avatar_asset_id")
        val image = body.optString("image_asset_id")
        for (assetId in listOf(avatar, image)) {
            if (assetId.isNotBlank() && assets.none { it.id == assetId && it.userId == userId }) throw ApiError(400, "找不到上传的图片：$assetId")
        }
        val role = if (id == null) Role(nextId(), userId, name, false).also { rolesOf(userId); roles.add(it); activeRoles[userId] = it.id } else roleOf(userId, id)
        role.name = name
        role.gender = body.optString("gender")
        if (avatar.isNotBlank()) role.avatarAssetId = avatar
        if (image.isNotBlank()) role.imageAssetId = image
        return rolesJson(userId, origin, if (id == null) "角色已创建。" else "角色已保存。")
    }

    internal fun deleteRole(userId: String, id: Int, origin: String): JSONObject {
        val role = roleOf(userId, id)
        if (role.isDefault) throw ApiError(400, "默认角色不能删除。")
        roles.remove(role)
        return rolesJson(userId, origin, "角色已删除。")
    }

    internal fun activateRole(userId: String, id: Int, origin: String): JSONObject {
        activeRoles[userId] = roleOf(userId, id).id
        return rolesJson(userId, origin, "已切换角色。")
    }

    // ---- images ----

    /** Decodes an upload; null unless it is a JPEG or PNG picture. */
    internal fun decodeImage(base64: String): ByteArray? {
        val bytes = runCatching { Base64.getDecoder().decode(base64) }.getOrNull() ?: return null
        val jpeg = bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
        val png = bytes.size > 8 && bytes[0] == 0x89.toByte() && String(bytes, 1, 3) == "PNG"
        return bytes.takeIf { jpeg || png }
    }

    private fun store(userId: String, kind: String, bytes: ByteArray): Asset {
        val asset = Asset("a${nextId()}", userId, kind, now())
        media[asset.id] = Media(bytes)
        assets.add(asset)
        return asset
    }

    internal fun uploadProfileImage(body: JSONObject): JSONObject {
        val userId = required(body, "user_id")
        val kind = body.optString("image_kind")
        if (kind !in setOf("avatar", "duet_photo", "role_avatar", "role_image")) throw ApiError(400, "不支持的图片类型：$kind")
        val bytes = decodeImage(body.optString("content_base64"))
            ?: return JSONObject().put("ok", false).put("", false).put("code", "invalid_image").put("message", "图片无法识别，请换一张 JPG 或 PNG 照片。")
        val asset = store(userId, kind, bytes)
        return JSONObject().put("ok", true).put("", true).put("url", asset.path).put("asset_id", asset.id).put("code", "")
    }

    internal fun latestImage(userId: String, kind: String): JSONObject {
        val asset = assets.lastOrNull { it.userId == userId && it.kind == kind }
        val json = JSONObject().put("ok", true).put("", true).put("has_image", asset != null)
        if (asset != null) json.put("item", JSONObject().put("url", asset.path).put("asset_id", asset.id).put("image_kind", kind).put("created_at", asset.createdAt))
        return json
    }

    internal fun deleteImage(userId: String, kind: String): JSONObject {
        val gone = assets.filter { it.userId == userId && it.kind == kind }
        assets.removeAll(gone)
        gone.forEach { media.remove(it.id) }
        return JSONObject().put("ok", true).put("", true).put("deleted", gone.size)
    }

    internal fun quotaRules(): JSONObject = JSONObject().put("ok", true).put("quota_limits", JSONObject().put("effective", quota)
        .put("override", JSONObject().put("isActive", false).put("config", JSONObject().put("effectiveFirstSlotAt", 0).put("effectiveLastSlotAt", 0))))

    // ---- scene library ----

    private fun sceneJson(item: SceneItem) = JSONObject().put("scene_record_id", item.id).put("image_url", item.path).put("preview_url", item.path)
        .put("scene_type", item.sceneType).put("status_label", if (item.available) "可用" else "分析中")
        .put("availability_status", if (item.available) "available" else "pending")
        .put("semantic_status", if (item.available) "done" else "pending").put("failure_reason", "")
        .put("event_count", 0).put("created_at", item.createdAt)

    /** Stand-in for the scene analysis: each list call finishes the items that were pending. */
    internal fun sceneLibrary(userId: String, message: String = "", item: SceneItem? = null): JSONObject {
        val mine = scenes.filter { it.userId == userId }
        val json = JSONObject().put("ok", true).put("message", message).put("items", JSONArray(mine.reversed().map { sceneJson(it) }))
        if (item != null) json.put("item", sceneJson(item))
        if (message.isBlank()) mine.forEach { it.available = true }
        return json
    }

    internal fun uploadScene(body: JSONObject): JSONObject {
        val userId = required(body, "user_id")
        val bytes = decodeImage(body.optString("content_base64")) ?: throw ApiError(400, "照片为空或无法读取。")
        val item = SceneItem(nextId(), userId, store(userId, "scene", bytes).path, now())
        scenes.add(item)
        return sceneLibrary(userId, "场景照片已上传，正在分析。", item)
    }

    private fun sceneOf(userId: String, id: Int) = scenes.firstOrNull { it.id == id && it.userId == userId } ?: throw ApiError(404, "场景照片不存在。")

    internal fun setSceneType(id: Int, body: JSONObject): JSONObject {
        val userId = required(body, "user_id")
        val item = sceneOf(userId, id)
        item.sceneType = body.optString("scene_type").trim().ifBlank { throw ApiError(400, "场景类型不能为空。") }
        return sceneLibrary(userId, "场景类型已更新。", item)
    }

    internal fun deleteScene(userId: String, id: Int): JSONObject {
        scenes.remove(sceneOf(userId, id))
        return sceneLibrary(userId, "场景照片已删除。")
    }

    // ---- location points ----

    internal fun addLocationPoints(body: JSONObject, token: String): JSONObject {
        val list = body.optJSONArray("points") ?: throw ApiError(400, "缺少 points。")
        var accepted = 0
        for (i in 0 until list.length()) {
            val raw = list.optJSONObject(i) ?: continue
            val point = JSONObject()
            raw.keys().forEach { point.put(it.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase(), raw.get(it)) }
            val userId = body.optString("user_id").ifBlank { point.optString("user_id") }.ifBlank { sessions[token].orEmpty() }
            if (userId.isBlank()) throw ApiError(400, "缺少 user_id。")
            if (!point.has("latitude") || !point.has("longitude") || point.optLong("captured_at") <= 0) continue
            val mine = points.getOrPut(userId) { mutableListOf() }
            if (mine.any { it.optLong("captured_at") == point.optLong("captured_at") && it.optString("device_id") == point.optString("device_id") }) continue
            mine.add(point.put("user_id", userId))
            accepted++
        }
        return JSONObject().put("ok", true).put("accepted", accepted)
    }

    private fun latestPoint(userId: String) = points[userId]?.maxByOrNull { it.optLong("captured_at") }

    // ---- invites, route capture and result photos ----

    private fun tasksToday(userId: String, kind: String) = tasks.count { it.userId == userId && it.kind == kind && it.counted && dateKey(it.createdAt) == dateKey() }

    internal fun manualUpload(body: JSONObject, devMode: Boolean): JSONObject {
        val userId = required(body, "user_id")
        val bytes = decodeImage(body.optString("content_base64")) ?: throw ApiError(400, "照片为空或无法读取，请换一张 JPG 或 PNG 照片。")
        if (!devMode && tasksToday(userId, "invite") >= quota.optInt("dailyInviteLimit")) throw ApiError(429, "今日邀请次数已用完。")
        val cost = if (devMode) 0 else behaviorCost("photo_invite")
        reserve(userId, cost, "photo_invite", "照片邀请预留")
        val task = Task(nextId(), userId, "invite", now(), cost, !devMode, store(userId, "invite", bytes).path)
        tasks.add(task)
        return JSONObject().put("ok", true).put("", true).put("scene_record_id", task.id).put("trigger_job_id", nextId())
            .put("status", task.status).put("message", task.message)
    }

    /** Each status poll moves the task one step: queued, running, then done. */
    private fun advance(task: Task) {
        if (task.status == "queued") {
            task.status = "running"
            task.message = "剧场生成中..."
        } else if (task.status == "running") {
            finish(task)
        }
    }

    /**
     * Stand-in for scene generation: the result photo is the uploaded image (invite by photo) or the
     * placeholder image (invite by the latest point), at the time and place of the user's latest point.
     */
    private fun finish(task: Task) {
        val point = latestPoint(task.userId)
        val role = rolesOf(task.userId).firstOrNull { it.id == activeRoles[task.userId] } ?: rolesOf(task.userId).first()
        val path = if (task.kind == "invite") task.upload else "/static/scene.png"
        val title = if (task.kind == "invite") "${role.name} 来到了照片里" else "${role.name} 来到了你身边"
        val text = if (task.kind == "invite") "你发来的照片里，${role.name} 也在。" else "${role.name} 去了你最近到过的地方。"
        lastUpdate = maxOf(now(), lastUpdate + 1)
        photos.add(Photo(task.id, task.userId, path, title, text, point, point?.optLong("captured_at") ?: now(), lastUpdate))
        val w = wallet(task.userId)
        if (task.cost > 0) entry(w, -task.cost, -task.cost, "consume", if (task.kind == "invite") "photo_invite" else "force_latest", title)
        task.status = "done"
        task.message = "照片已生成。"
        task.outputPath = path
    }

    internal fun theaterStatus(id: Int): JSONObject {
        val task = tasks.firstOrNull { it.id == id && it.kind == "invite" } ?: throw ApiError(404, "场景记录不存在。")
        advance(task)
        return JSONObject().put("ok", true).put("scene_record_id", id).put("status", task.status).put("message", task.message)
    }

    private fun routeStatus(userId: String): JSONObject {
        val task = tasks.lastOrNull { it.userId == userId && it.kind == "force" }
        val labels = mapOf("queued" to "排队中", "running" to "生成中", "done" to "已完成", "stopped" to "已停止")
        val json = JSONObject().put("has_active_task", task?.active == true).put("has_active_theater_task", task?.status == "running")
            .put("dailyLimits", JSONObject().put("forceLatestRemaining", (quota.optInt("dailyForceCaptureLimit") - tasksToday(userId, "force")).coerceAtLeast(0)))
        if (task != null) {
            json.put("task", JSONObject().put("run_id", task.id).put("created_at", task.createdAt).put("task_title", "强制取点")
                .put("status", task.status).put("status_label", labels[task.status].orEmpty())
                .put("current_step", if (task.status == "running") "theater" else task.status)
                .put("current_step_label", if (task.status == "running") "剧场生成" else labels[task.status].orEmpty())
                .put("latest_log", JSONObject().put("message", task.message)).put("error", "").put("output_image_url", task.outputPath))
        }
        return json
    }

    internal fun forceLatest(body: JSONObject, devMode: Boolean): JSONObject {
        val userId = required(body, "user_id")
        fun fail(status: Int, message: String): Nothing = throw ApiError(status, message, JSONObject().put("status", routeStatus(userId)))
        if (tasks.any { it.userId == userId && it.kind == "force" && it.active }) fail(409, "已有进行中的强制取点任务。")
        val count = points[userId]?.size ?: 0
        if (count == 0) fail(400, "还没有上传定位点，无法强制取点。请先开启同行记录位置。")
        if (count < 2) fail(400, "定位点太少（$count 个），至少需要 2 个才能强制取点。")
        if (!devMode && tasksToday(userId, "force") >= quota.optInt("dailyForceCaptureLimit")) fail(429, "今日强制取点次数已用完。")
        val cost = if (devMode) 0 else behaviorCost("force_latest")
        try {
            reserve(userId, cost, "force_latest", "强制点位预留")
        } catch (e: ApiError) {
            fail(400, e.message.orEmpty())
        }
        tasks.add(Task(nextId(), userId, "force", now(), cost, !devMode, ""))
        return JSONObject().put("ok", true).put("status", routeStatus(userId))
    }

    internal fun routeCaptureStatus(userId: String): JSONObject {
        tasks.lastOrNull { it.userId == userId && it.kind == "force" && it.active }?.let { advance(it) }
        return JSONObject().put("ok", true).put("status", routeStatus(userId))
    }

    internal fun stopRoute(body: JSONObject): JSONObject {
        val userId = required(body, "user_id")
        val runId = body.optInt("run_id")
        val task = tasks.lastOrNull { it.userId == userId && it.kind == "force" && it.active && (runId <= 0 || it.id == runId) }
            ?: throw ApiError(400, "没有进行中的任务。", JSONObject().put("status", routeStatus(userId)))
        release(userId, task.cost, "force_latest", "强制点位停止")
        task.status = "stopped"
        task.message = "任务已停止。"
        return JSONObject().put("ok", true).put("status", routeStatus(userId))
    }

    /** The queue poll moves the user's tasks on too, so they finish whichever poller the screen runs. */
    internal fun inviteQueue(userId: String): JSONObject {
        tasks.filter { it.userId == userId && it.active }.forEach { advance(it) }
        val active = tasks.filter { it.userId == userId && it.active }
        return JSONObject().put("ok", true).put("active_count", active.size)
            .put("nearest_estimated_at", active.minOfOrNull { it.createdAt + 3 * 60_000 } ?: 0L)
            .put("items", JSONArray(active.map { JSONObject().put("id", it.id).put("status", it.status).put("expires_at", it.createdAt + 30 * 60_000) }))
    }

    private fun photosOf(userId: String) = photos.filter { it.userId == userId }.sortedWith(compareByDescending<Photo> { it.eventAt }.thenByDescending { it.id })

    /** One result photo in the shape all three readers take; image_url is absolute, output_image_url relative. */
    private fun photoJson(photo: Photo, origin: String): JSONObject {
        val json = JSONObject().put("theater_run_id", photo.id).put("item_id", "theater-${photo.id}")
            .put("image_url", origin + photo.path).put("output_image_url", photo.path)
            .put("title", photo.title).put("story_title", photo.title).put("story_text", photo.text)
            .put("summary", photo.text).put("photo_caption", photo.title)
            .put("event_at", photo.eventAt).put("triggered_at", photo.eventAt).put("updated_at", photo.updatedAt).put("date", dateKey(photo.eventAt))
        photo.point?.let {
            val place = String.format(Locale.US, "定位点 %.4f, %.4f", it.getDouble("latitude"), it.getDouble("longitude"))
            json.put("latitude", it.getDouble("latitude")).put("longitude", it.getDouble("longitude"))
                .put("location_name", place).put("", place)
        }
        return json
    }

    internal fun deskPhotos(userId: String, limit: Int, origin: String) =
        JSONObject().put("ok", true).put("items", JSONArray(photosOf(userId).take(limit).map { photoJson(it, origin) }))

    internal fun timeline(userId: String, limit: Int, origin: String): JSONObject {
        val days = photosOf(userId).take(limit).groupBy { dateKey(it.eventAt) }
            .map { (date, list) -> JSONObject().put("date", date).put("items", JSONArray(list.map { photoJson(it, origin) })) }
        return JSONObject().put("ok", true).put("days", JSONArray(days))
    }

    internal fun eventMapConfig(token: String): JSONObject {
        val mine = photosOf(userOf(token))
        val latest = mine.maxByOrNull { it.id }
        return JSONObject().put("enabled", true).put("mode", "map").put("button_visible", mine.isNotEmpty())
            .put("item_count", mine.size).put("latest_item_id", latest?.let { "theater-${it.id}" } ?: "")
            .put("latest_triggered_at", latest?.eventAt ?: 0L)
    }

    internal fun eventMapPoints(token: String, origin: String) = JSONObject().put("items", JSONArray(photosOf(userOf(token)).map { photoJson(it, origin) }))

    private fun required(body: JSONObject, key: String) = body.optString(key).trim().ifBlank { throw ApiError(400, "缺少 $key。") }
}
