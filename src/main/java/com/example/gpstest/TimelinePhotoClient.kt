/*
 * Fetches a user's photo timeline from the backend on the IO dispatcher and parses it into a
 * TimelineResult of TimelineDay lists. Non-2xx responses, an ok flag that isn't true, and any
 * exception all become failed results with a message, and an opened connection is always
 * disconnected.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object TimelinePhotoClient {
    suspend fun getTimeline(baseUrl: String, userId: String): TimelineResult = withContext(Dispatchers.IO) {
        // Trailing slashes are dropped so joining with "/api/..." yields one slash, not two.
        val clean = baseUrl.trim().trimEnd('/')
        if (clean.isBlank()) {
            return@withContext TimelineResult(false, "还没有设置后端地址。")
        }
        var connection: HttpURLConnection? = null
        try {
            // The user id is form-encoded so spaces or "&" cannot break the query; limit is fixed
            // at 300.
            val query = "user_id=${URLEncoder.encode(userId, "UTF-8")}&limit=300"
            val url = URL("$clean/api/mobile/timeline-photos?$query")
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 7000
                readTimeout = 15000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // errorStream may be null, so the text falls back to empty and the payload to null.
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            val payload = if (text.isBlank()) null else JSONObject(text)
            // A 2xx with an empty body or ok not true is still a failure; non-JSON text throws
            // into the catch.
            if (code !in 200..299 || payload?.optBoolean("ok") != true) {
                return@withContext TimelineResult(false, "读取时间轴失败：HTTP $code")
            }
            val daysArray = payload.optJSONArray("days")
            val days = mutableListOf<TimelineDay>()
            for (dayIndex in 0 until (daysArray?.length() ?: 0)) {
                // Non-object entries are skipped rather than failing the whole timeline.
                val dayObject = daysArray?.optJSONObject(dayIndex) ?: continue
                val itemsArray = dayObject.optJSONArray("items")
                val items = mutableListOf<TimelinePhotoItem>()
                for (itemIndex in 0 until (itemsArray?.length() ?: 0)) {
                    val itemObject = itemsArray?.optJSONObject(itemIndex) ?: continue
                    var imageUrl = itemObject.optString("image_url")
                    // Relative image paths are resolved against the backend base URL.
                    if (imageUrl.startsWith("/") && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                        // For example, a base ending in /srv and path /img/a.jpg give
                        // .../srv/img/a.jpg.
                        imageUrl = "$clean$imageUrl"
                    }
                    // Items without an image URL are dropped, since optString yields empty for
                    // missing keys.
                    if (imageUrl.isBlank()) continue
                    items.add(
                        TimelinePhotoItem(
                            theaterRunId = itemObject.optInt("theater_run_id", 0),
                            imageUrl = imageUrl,
                            storyTitle = itemObject.optString("story_title").ifBlank { "这一刻" },
                            updatedAt = itemObject.optLong("updated_at", 0L),
                        )
                    )
                }
                // Days whose items were all dropped are omitted.
                if (items.isNotEmpty()) {
                    days.add(TimelineDay(dayObject.optString("date"), items))
                }
            }
            return@withContext TimelineResult(true, days = days)
        } catch (error: Exception) {
            // Covers malformed JSON and network errors; a null message uses a fixed fallback.
            return@withContext TimelineResult(false, "读取时间轴失败：${error.message ?: "网络异常"}")
        } finally {
            connection?.disconnect()
        }
    }
}
