/*
 * Talks to a route-capture HTTP API for one user: it reads task status, asks for a forced capture
 * of the latest point, or stops a run. Each public call builds its URL from the base URL with
 * trailing slashes trimmed, plus an optional JSON body, and passes both to one shared request
 * routine on the IO dispatcher. That routine sends the body, reads the reply and parses task
 * status from any JSON. It returns every outcome as a ForceRouteResult, thrown exceptions
 * included, instead of throwing.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal object ForceRouteClient {
    /**
     * This is the only GET call; the user id is URL-encoded into the query string and no body is
     * sent.
     */
    suspend fun getStatus(baseUrl: String, userId: String): ForceRouteResult {
        return request(
            method = "GET",
            url = baseUrl.trimEnd('/') + "/api/mobile/route-capture/status?user_id=" + URLEncoder.encode(userId, "UTF-8"),
            payload = null,
        )
    }

    suspend fun forceLatest(baseUrl: String, userId: String, devMode: Boolean = false): ForceRouteResult {
        val payload = JSONObject().put("user_id", userId)
        return request(
            method = "POST",
            url = baseUrl.trimEnd('/') + "/api/mobile/route-capture/force-latest",
            payload = payload,
            devMode = devMode,
        )
    }

    suspend fun stop(baseUrl: String, userId: String, runId: Int): ForceRouteResult {
        val payload = JSONObject().put("user_id", userId)
        // run_id goes into the body only when it is positive, so zero or a negative value leaves
        // it out.
        if (runId > 0) payload.put("run_id", runId)
        return request(
            method = "POST",
            url = baseUrl.trimEnd('/') + "/api/mobile/route-capture/stop",
            payload = payload,
        )
    }

    private suspend fun request(
        method: String,
        url: String,
        payload: JSONObject?,
        devMode: Boolean = false,
    ): ForceRouteResult = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            // Timeouts are in milliseconds: 7 seconds to connect and 12 seconds for each read.
            connection.connectTimeout = 7000
            connection.readTimeout = 12000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty(
                "X-LIMI-DISTRIBUTION-CHANNEL",
                AppChannelConfig.distributionChannel,
            )
            // Only forceLatest can pass true here; the other calls use the default false.
            if (devMode) {
                connection.setRequestProperty("X-LIMI-DEV-MODE", "1")
            }
            if (payload != null) {
                // Output is enabled only when there is a body, so GET requests never open an
                // output stream.
                connection.doOutput = true
            }
            try {
                if (payload != null) {
                    connection.outputStream.use { output ->
                        output.write(payload.toString().toByteArray(Charsets.UTF_8))
                    }
                }

                val status = connection.responseCode
                // A 2xx reply is read from inputStream and any other from errorStream, which may
                // be null; a missing or blank body becomes null.
                val body = (if (status in 200..299) connection.inputStream else connection.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)
                    ?.use { it.readText() }
                    ?.takeIf { it.isNotBlank() }
                // An error page that is not JSON leaves its status code as the message.
                val json = body?.let { text -> runCatching { JSONObject(text) }.getOrElse { if (status in 200..299) throw it else null } }
                val taskStatus = json?.extractForceRouteStatus()
                if (status in 200..299) {
                    ForceRouteResult(
                        ok = true,
                        message = successMessage(method, url, taskStatus),
                        status = taskStatus,
                    )
                } else {
                    ForceRouteResult(
                        ok = false,
                        message = json.errorMessage(status.toString()),
                        status = taskStatus,
                    )
                }
            } finally {
                // Disconnecting in finally also runs when writing or reading throws.
                connection.disconnect()
            }
        } catch (error: Exception) {
            // Any exception, such as a malformed URL or a timeout, gives ok=false with the
            // exception's message, or empty text if it has none.
            ForceRouteResult(ok = false, message = error.message.orEmpty())
        }
    }

    private fun successMessage(method: String, url: String, status: ForceRouteTaskStatus?): String {
        // The success message is fixed text chosen by method and URL substring.
        if (method == "POST" && url.contains("force-latest")) return "已触发强制抓取最近点"
        if (method == "POST" && url.contains("/stop")) return "已发送停止任务请求"
        if (status?.hasActiveTask == true) return ""
        return ""
    }

    private fun JSONObject.extractForceRouteStatus(): ForceRouteTaskStatus {
        // Status is looked up at top-level "status", then at "detail.status", and otherwise in the
        // whole object, so {"has_active_task":true} is read directly.
        val statusJson = optJSONObject("status")
            ?: optJSONObject("detail")?.optJSONObject("status")
            ?: this
        val taskJson = statusJson.optJSONObject("task")
        val limits = statusJson.optJSONObject("dailyLimits")
        // Without a task object, runId and triggeredAt are 0 and the texts are empty;
        // forceRemaining is null only when dailyLimits is absent.
        return ForceRouteTaskStatus(
            hasActiveTask = statusJson.optBoolean("has_active_task", false),
            hasActiveTheaterTask = statusJson.optBoolean("has_active_theater_task", false),
            runId = taskJson?.optInt("run_id", 0) ?: 0,
            triggeredAt = taskJson?.optLong("created_at", 0L) ?: 0L,
            title = taskJson?.optString("task_title").orEmpty(),
            status = taskJson?.optString("status").orEmpty(),
            statusLabel = taskJson?.optString("status_label").orEmpty(),
            step = taskJson?.optString("current_step").orEmpty(),
            stepLabel = taskJson?.optString("current_step_label").orEmpty(),
            latestMessage = taskJson?.optJSONObject("latest_log")?.optString("message").orEmpty(),
            error = taskJson?.optString("error").orEmpty(),
            outputImageUrl = taskJson?.optString("output_image_url").orEmpty(),
            forceRemaining = limits?.optInt("forceLatestRemaining"),
        )
    }

    /**
     * The order is: "detail" as a string, or as an object giving its error then its message, then
     * top-level error, then message, then the status code. For example, a 404 reply of
     * {"message":"x"} gives "x". An object detail whose error and message are both blank goes
     * straight to the fallback.
     */
    private fun JSONObject?.errorMessage(fallback: String): String {
        if (this == null) return fallback
        val detail = opt("detail")
        if (detail is JSONObject) {
            return detail.optString("error").ifBlank { detail.optString("message").ifBlank { fallback } }
        }
        if (detail is String && detail.isNotBlank()) return detail
        return optString("error").ifBlank { optString("message").ifBlank { fallback } }
    }
}
