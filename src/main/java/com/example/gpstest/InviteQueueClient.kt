/*
 * Fetches one user's queue status with an HTTP GET on the IO dispatcher and maps the JSON reply
 * into InviteQueueStatus. Failures never reach the caller as exceptions: a non-2xx code, a blank
 * body or any caught Exception all return the default InviteQueueStatus().
 */
package com.example.gpstest

import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object InviteQueueClient {
    suspend fun getStatus(baseUrl: String, userId: String): InviteQueueStatus = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            // Encoding stops characters such as spaces or '&' in userId from breaking the query
            // string.
            val encodedUserId = URLEncoder.encode(userId, "UTF-8")
            // Trimming avoids a double slash when baseUrl ends with '/'.
            val url = baseUrl.trimEnd('/') + "/api/mobile/invite-queue-status?user_id=$encodedUserId"
            val parsedUrl = URL(url)
            connection = (parsedUrl.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 7000
                readTimeout = 12000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("X-LIMI-DISTRIBUTION-CHANNEL", AppChannelConfig.distributionChannel)
            }
            val statusCode = connection.responseCode
            // errorStream may be null, and the ?. chain then yields an empty body.
            val reader = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            val rawBody = reader?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText).orEmpty()
            if (statusCode !in 200..299 || rawBody.isBlank()) return@withContext InviteQueueStatus()

            val root = JSONObject(rawBody)
            val items = root.optJSONArray("items")
            // Latest expiry across all queue items
            var expiresAt = 0L
            // A missing items array counts as zero items, so expiresAt stays 0.
            val itemCount = items?.length() ?: 0
            for (index in 0 until itemCount) {
                val item = items?.optJSONObject(index) ?: continue
                // Items without expires_at count as 0, so values 100, missing and 250 give 250.
                expiresAt = maxOf(expiresAt, item.optLong("expires_at", 0L))
            }
            InviteQueueStatus(
                ok = root.optBoolean("ok", false),
                activeCount = root.optInt("active_count", 0).coerceAtLeast(0),
                nearestEstimatedAt = root.optLong("nearest_estimated_at", 0L),
                expiresAt = expiresAt,
            )
        } catch (_: Exception) {
            InviteQueueStatus()
        } finally {
            // Runs on success, early return and caught errors alike, so the connection is always
            // released.
            connection?.disconnect()
        }
    }
}
