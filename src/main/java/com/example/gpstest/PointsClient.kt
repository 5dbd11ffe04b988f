/*
 * Calls a backend JSON API for the point balance, code redemption, payment packages and orders,
 * purchase grants and the daily record plan, and formats a point cost as styled text. Each public
 * suspend call moves to the IO dispatcher, builds any JSON body, sends it through request, and
 * maps the reply with one of the parse functions into a value type. An exception from any of these
 * steps is caught by runCatching. The call then returns a default-valued result whose message
 * holds the exception text or a fixed fallback, so screens read errors from the message rather
 * than catching them. request is the only code that opens connections. The parsers fill in
 * defaults for missing fields and clamp numbers into range, so a sparse or odd reply still yields
 * a usable object.
 */
package com.example.gpstest

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds prefix, current cost, an optional struck-through higher price in full-width parentheses,
 * the unit character, then suffix. For example, current 5, crossed 8 and showCrossed true give
 * prefix + "5（8）" + unit, and a null rule gives a cost of 0 with no crossed part.
 */
internal fun pointCostText(
    rule: PointBehaviorRule?,
    prefix: String = "将消耗 ",
    suffix: String = "",
): AnnotatedString = buildAnnotatedString {
    val current = rule?.current ?: 0
    append(prefix)
    append(current.toString())
    // The old price appears only when the rule asks for it and the old price is strictly above the
    // current cost, so an equal or lower crossed value is hidden.
    if (rule != null && rule.showCrossed && rule.crossed > current) {
        append("（")
        withStyle(
            SpanStyle(
                color = Color(0xFF7A3E46),
                textDecoration = TextDecoration.LineThrough,
                fontWeight = FontWeight.SemiBold,
            ),
        ) {
            append(rule.crossed.toString())
        }
        append("）")
    }
    append("点")
    append(suffix)
}

internal object PointsClient {
    suspend fun get(baseUrl: String, token: String): PointSummary = withContext(Dispatchers.IO) {
        runCatching {
            parseSummary(request(baseUrl, token, "/api/mobile/points", "GET"))
        }.getOrElse {
            PointSummary(message = it.message ?: "读取点数失败。")
        }
    }

    /**
     * Redeems a code, then shows the account state. The POST reply is not parsed: a second GET
     * fetches the full summary, and the success message is attached with copy.
     */
    suspend fun redeem(baseUrl: String, token: String, code: String): PointSummary = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("code", code.trim()).toString()
            request(baseUrl, token, "/api/mobile/points/redeem", "POST", body)
            // This GET runs only if the POST returned a 2xx reply, because request throws
            // otherwise and skips straight to the failure branch.
            val summary = parseSummary(request(baseUrl, token, "/api/mobile/points", "GET"))
            summary.copy(message = "兑换成功。")
        }.getOrElse {
            PointSummary(message = it.message ?: "兑换失败。")
        }
    }

    suspend fun getPaymentOptions(baseUrl: String, token: String): PointPaymentOptions = withContext(Dispatchers.IO) {
        runCatching {
            parsePaymentOptions(request(baseUrl, token, "/api/mobile/points/payments/options", "GET"))
        }.getOrElse {
            PointPaymentOptions(message = it.message ?: "读取充值套餐失败。")
        }
    }

    suspend fun createPaymentOrder(
        baseUrl: String,
        token: String,
        packageId: String,
        provider: String,
    ): PointPaymentOrder = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("package_id", packageId)
                .put("provider", provider)
                .toString()
            val result = request(baseUrl, token, "/api/mobile/points/payments/orders", "POST", body)
            // The order is read from the "order" sub-object of the reply; if that key is absent,
            // parsePaymentOrder gives an all-default order.
            parsePaymentOrder(result.optJSONObject("order")).copy(message = "订单已创建，请完成支付。")
        }.getOrElse {
            PointPaymentOrder(message = it.message ?: "创建充值订单失败。")
        }
    }

    /**
     * Posts purchase details to the mock-purchase endpoint and parses the reply directly as a
     * point summary, with no follow-up GET. The already_granted flag chooses between the
     * repeat-grant message and the success message.
     */
    suspend fun submitGooglePlayMockPurchase(
        baseUrl: String,
        token: String,
        productId: String,
        purchaseToken: String,
        orderId: String,
    ): PointSummary = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("product_id", productId)
                .put("purchase_token", purchaseToken)
                .put("order_id", orderId)
                .toString()
            val result = request(baseUrl, token, "/api/mobile/points/google-play/mock-purchase", "POST", body)
            parseSummary(result).copy(
                message = if (result.optBoolean("already_granted", false)) "这笔购买已发放过点数。" else "购买成功，点数已到账。"
            )
        }.getOrElse {
            PointSummary(message = it.message ?: "购买发放失败。")
        }
    }

    /**
     * Returns a flag and a message instead of a summary, so the caller must reload points
     * separately to see the new preferences.
     */
    suspend fun savePreferences(
        baseUrl: String,
        token: String,
        dailyExtraCount: Int,
    ): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        runCatching {
            // The count is clamped to 0..60 before sending, so 75 is sent as 60 and -3 as 0.
            val body = JSONObject()
                .put("daily_extra_count", dailyExtraCount.coerceIn(0, 60))
                .toString()
            request(baseUrl, token, "/api/mobile/points/preferences", "PUT", body)
            true to "额外今日记录设置已保存。"
        }.getOrElse {
            false to (it.message ?: "保存失败。")
        }
    }

    suspend fun getTodayRecordPlan(baseUrl: String, token: String): TodayRecordPlan = withContext(Dispatchers.IO) {
        runCatching {
            parseTodayRecordPlan(request(baseUrl, token, "/api/mobile/today-record-plan", "GET"))
        }.getOrElse {
            TodayRecordPlan(message = it.message ?: "读取今日计划失败。")
        }
    }

    suspend fun saveTodayRecordPlan(
        baseUrl: String,
        token: String,
        targetPhotoCount: Int,
        dateKey: String = "",
    ): TodayRecordPlan = withContext(Dispatchers.IO) {
        runCatching {
            // A target below 1 is sent as 1. An omitted dateKey is sent as an empty string rather
            // than left out.
            val body = JSONObject()
                .put("target_photo_count", targetPhotoCount.coerceAtLeast(1))
                .put("date_key", dateKey)
                .toString()
            parseTodayRecordPlan(request(baseUrl, token, "/api/mobile/today-record-plan", "PUT", body))
        }.getOrElse {
            TodayRecordPlan(message = it.message ?: "保存今日计划失败。")
        }
    }

    suspend fun stopTodayRecordPlan(
        baseUrl: String,
        token: String,
    ): TodayRecordPlan = withContext(Dispatchers.IO) {
        runCatching {
            // The "{}" body is not blank, so request turns on output and writes it. An empty body
            // would send the POST with no content.
            parseTodayRecordPlan(request(baseUrl, token, "/api/mobile/today-record-plan/stop", "POST", "{}"))
        }.getOrElse {
            TodayRecordPlan(message = it.message ?: "停止今日计划失败。")
        }
    }

    suspend fun resumeTodayRecordPlan(
        baseUrl: String,
        token: String,
    ): TodayRecordPlan = withContext(Dispatchers.IO) {
        runCatching {
            parseTodayRecordPlan(request(baseUrl, token, "/api/mobile/today-record-plan/resume", "POST", "{}"))
        }.getOrElse {
            TodayRecordPlan(message = it.message ?: "继续今日计划失败。")
        }
    }

    /**
     * Missing account, settings or behaviors objects become empty JSON objects, so every later opt
     * lookup falls back to its default instead of throwing. The message is left empty; callers
     * attach their own with copy.
     */
    private fun parseSummary(obj: JSONObject): PointSummary {
        val account = obj.optJSONObject("account") ?: JSONObject()
        val settings = obj.optJSONObject("settings") ?: JSONObject()
        val behaviorsObj = settings.optJSONObject("behaviors") ?: JSONObject()
        val behaviors = mutableMapOf<String, PointBehaviorRule>()
        // Each behavior key becomes a rule whose label falls back to the key itself. A non-object
        // value yields a rule with zero costs.
        behaviorsObj.keys().forEach { key ->
            val item = behaviorsObj.optJSONObject(key) ?: JSONObject()
            behaviors[key] = PointBehaviorRule(
                key = key,
                label = item.optString("label", key),
                current = item.optInt("current", 0),
                crossed = item.optInt("crossed", 0),
                showCrossed = item.optBoolean("show_crossed", false),
            )
        }
        val ledgerArr = obj.optJSONArray("ledger") ?: JSONArray()
        // Non-object ledger entries are skipped by mapNotNull, so the ledger can be shorter than
        // the array.
        val ledger = (0 until ledgerArr.length()).mapNotNull { index ->
            val item = ledgerArr.optJSONObject(index) ?: return@mapNotNull null
            PointLedgerRecord(
                id = item.optInt("id"),
                delta = item.optInt("delta"),
                reservedDelta = item.optInt("reserved_delta"),
                entryType = item.optString("entry_type"),
                behavior = item.optString("behavior"),
                note = item.optString("note"),
                createdAt = item.optLong("created_at"),
            )
        }
        val prefsObj = obj.optJSONObject("preferences") ?: JSONObject()
        val slotsArr = prefsObj.optJSONArray("extra_slots") ?: JSONArray()
        val extraSlots = (0 until slotsArr.length()).mapNotNull { index ->
            val item = slotsArr.optJSONObject(index) ?: return@mapNotNull null
            PointSlotPreference(
                key = item.optString("key"),
                label = item.optString("label"),
                count = item.optInt("count", 0),
            )
        }
        // balance, reserved and available are taken as the server sends them; available is not
        // computed from the other two. freeDailyTotal comes from the top level, while
        // dailyPointCap comes from preferences.
        return PointSummary(
            enabled = settings.optBoolean("enabled", false),
            balance = account.optInt("balance", 0),
            reserved = account.optInt("reserved", 0),
            available = account.optInt("available", 0),
            behaviors = behaviors,
            ledger = ledger,
            extraSlots = if (extraSlots.isEmpty()) PointSummary().extraSlots else extraSlots,
            freeDailyTotal = obj.optInt("free_daily_total", 0),
            dailyPointCap = prefsObj.optInt("daily_point_cap", 0),
        )
    }

    private fun parsePaymentOptions(obj: JSONObject): PointPaymentOptions {
        val packagesArr = obj.optJSONArray("packages") ?: JSONArray()
        // A package missing "enabled" counts as enabled. The options as a whole default to
        // disabled.
        val packages = (0 until packagesArr.length()).mapNotNull { index ->
            val item = packagesArr.optJSONObject(index) ?: return@mapNotNull null
            PointPaymentPackage(
                id = item.optString("id"),
                name = item.optString("name"),
                amountCents = item.optInt("amount_cents", 0),
                points = item.optInt("points", 0),
                enabled = item.optBoolean("enabled", true),
            )
        }
        val providersArr = obj.optJSONArray("providers") ?: JSONArray()
        // A provider's label falls back to its key when the label is absent.
        val providers = (0 until providersArr.length()).mapNotNull { index ->
            val item = providersArr.optJSONObject(index) ?: return@mapNotNull null
            PointPaymentProvider(
                key = item.optString("key"),
                label = item.optString("label", item.optString("key")),
            )
        }
        return PointPaymentOptions(
            enabled = obj.optBoolean("enabled", false),
            packages = packages,
            providers = providers,
        )
    }

    private fun parsePaymentOrder(obj: JSONObject?): PointPaymentOrder {
        // A null order is replaced by an empty object, so every field takes its default: empty
        // strings and zero amounts.
        val item = obj ?: JSONObject()
        return PointPaymentOrder(
            orderNo = item.optString("order_no"),
            provider = item.optString("provider"),
            packageName = item.optString("package_name"),
            amountCents = item.optInt("amount_cents", 0),
            points = item.optInt("points", 0),
            status = item.optString("status"),
        )
    }

    private fun parseTodayRecordPlan(obj: JSONObject): TodayRecordPlan {
        val slotsArr = obj.optJSONArray("slots") ?: JSONArray()
        val slots = (0 until slotsArr.length()).mapNotNull { index ->
            val item = slotsArr.optJSONObject(index) ?: return@mapNotNull null
            TodayRecordPlanSlot(
                key = item.optString("key"),
                label = item.optString("label"),
                count = item.optInt("count", 0),
            )
        }
        // The bounds are computed in order because each depends on the previous one. Clamping max
        // up to min means the later coerceIn calls never get an inverted range, which would throw.
        // For example, min 0 becomes 1, a missing max becomes 10, and max_selectable 15 becomes
        // 10. With min 4 and max 2, max becomes 4 and a missing target of 3 becomes 4.
        val minTarget = obj.optInt("min_target", 1).coerceAtLeast(1)
        val maxTarget = obj.optInt("max_target", 10).coerceAtLeast(minTarget)
        val maxSelectable = obj.optInt("max_selectable", maxTarget).coerceIn(minTarget, maxTarget)
        // Counts and costs are floored at 0. storylineDayIndex is floored at 1. pointUnitCost
        // defaults to 1 but may be 0.
        return TodayRecordPlan(
            targetPhotoCount = obj.optInt("target_photo_count", 3).coerceIn(minTarget, maxTarget),
            minTarget = minTarget,
            maxTarget = maxTarget,
            maxSelectable = maxSelectable,
            alreadyCommittedCount = obj.optInt("already_committed_count", 0).coerceAtLeast(0),
            remainingPhotoCount = obj.optInt("remaining_photo_count", 0).coerceAtLeast(0),
            estimatedPointCost = obj.optInt("estimated_point_cost", 0).coerceAtLeast(0),
            availablePoints = obj.optInt("available_points", 0).coerceAtLeast(0),
            canStart = obj.optBoolean("can_start", false),
            slots = slots,
            nextEvent = parseNextCompanionEvent(obj.optJSONObject("next_event")),
            freeTodayRecordActive = obj.optBoolean("free_today_record_active", false),
            freeTargetCount = obj.optInt("free_target_count", 0).coerceAtLeast(0),
            freeGiftText = obj.optString("free_gift_text") ?: "",
            paidPhotoCount = obj.optInt("paid_photo_count", 0).coerceAtLeast(0),
            pointUnitCost = obj.optInt("point_unit_cost", 1).coerceAtLeast(0),
            planExists = obj.optBoolean("plan_exists", false),
            recordActive = obj.optBoolean("record_active", false),
            recordStopped = obj.optBoolean("record_stopped", false),
            recordStatus = obj.optString("record_status", "not_started").ifBlank { "not_started" },
            stoppedAt = obj.optLong("stopped_at", 0L),
            storylineMode = obj.optBoolean("storyline_mode", false),
            storylineProjectId = obj.optInt("storyline_project_id", 0),
            storylineDayIndex = obj.optInt("storyline_day_index", 1).coerceAtLeast(1),
            storylineDailyTotalCount = obj.optInt("storyline_daily_total_count", 0).coerceAtLeast(0),
            storylineTodayDoneCount = obj.optInt("storyline_today_done_count", 0).coerceAtLeast(0),
            sceneReuseWarning = obj.optBoolean("scene_reuse_warning", false),
            sceneReuseWarningText = obj.optString("scene_reuse_warning_text") ?: "",
            maxSceneDailyUseCount = obj.optInt("max_scene_daily_use_count", 0).coerceAtLeast(0),
            dateKey = obj.optString("date_key") ?: "",
            tomorrowDateKey = obj.optString("tomorrow_date_key") ?: "",
            lateStartWarning = obj.optBoolean("late_start_warning", false),
            lastPublishAt = obj.optLong("last_publish_at", 0L),
            tomorrowFirstPublishAt = obj.optLong("tomorrow_first_publish_at", 0L),
            message = obj.optString("message") ?: "",
        )
    }

    /**
     * Also usable outside this object. A null event gives an all-default NextCompanionEvent.
     */
    fun parseNextCompanionEvent(obj: JSONObject?): NextCompanionEvent {
        val item = obj ?: return NextCompanionEvent()
        return NextCompanionEvent(
            dueAt = item.optLong("due_at", 0L),
            shortLabel = item.optString("short_label") ?: "",
            label = item.optString("label") ?: "",
            isTomorrow = item.optBoolean("is_tomorrow", false),
            message = item.optString("message") ?: "",
        )
    }

    /**
     * Sends one JSON request and returns the parsed 2xx body. Every failure becomes an exception
     * with a readable message, which the public callers turn into a result's message.
     */
    private fun request(
        baseUrl: String,
        token: String,
        path: String,
        method: String,
        body: String = "",
    ): JSONObject {
        val origin = baseUrl.trim().trimEnd('/')
        // Both checks throw before any connection is opened.
        if (origin.isBlank()) error("还没有设置后端地址。")
        if (token.isBlank()) error("登录状态已失效，请重新登录。")
        val conn = (URL(origin + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // The connect timeout is 12 s and the read timeout is 30 s; a timeout surfaces as an
            // exception and so as a result's message.
            connectTimeout = 12000
            readTimeout = 30000
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Authorization", "Bearer $token")
            // A body is written only when it is non-blank. GET calls pass none and never open the
            // output stream.
            if (body.isNotBlank()) {
                doOutput = true
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
        }
        // Reading responseCode completes the request. Non-2xx replies are read from errorStream,
        // which can be null, and a null stream gives empty text.
        val responseCode = conn.responseCode
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
        if (responseCode !in 200..299) {
            // When "detail" is an object, its "error" is used, falling back to its "message".
            // Other values are used as text, a missing detail gives "", and a body that is not
            // JSON also gives "".
            val detail = runCatching {
                when (val value = JSONObject(text).opt("detail")) {
                    is JSONObject -> value.optString("error").ifBlank { value.optString("message") }
                    null -> ""
                    else -> value.toString()
                }
            }.getOrDefault("")
            // With no usable detail, the message names the status code; for example, a 404 with an
            // HTML body yields the HTTP 404 fallback.
            error(detail.ifBlank { "请求失败：HTTP $responseCode" })
        }
        // An empty or non-object 2xx body throws here, and the caller reports it like any other
        // failure.
        return JSONObject(text)
    }
}
