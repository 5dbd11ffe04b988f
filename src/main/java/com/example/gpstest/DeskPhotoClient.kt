/*
 * Fetches up to six desk photos for a user from an HTTP endpoint, working on the IO dispatcher,
 * and returns them as a DeskPhotoResult. The response body must be JSON with ok set to true. Each
 * object in its items array is merged into the DeskPhotoSpecs entry at the same index, so the list
 * never has more entries than DeskPhotoSpecs.size. HTTP failures and any caught Exception come
 * back as a result with ok=false and a message instead of being thrown.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object DeskPhotoClient {
    suspend fun getPhotos(baseUrl: String, userId: String): DeskPhotoResult = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            val endpoint = "${baseUrl.trimEnd('/')}/api/mobile/desk-photos?user_id=${URLEncoder.encode(userId, "UTF-8")}&limit=6"
            connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 7000
                readTimeout = 15000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            val status = connection.responseCode
            // Non-2xx responses read the error body instead. A null errorStream gives an empty
            // string and therefore a null json.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val json = if (raw.isBlank()) null else JSONObject(raw)
            // A bad status, a blank body or a missing or false ok flag all give the same failure,
            // carrying only the status code. Malformed JSON throws instead and reaches the catch.
            if (status !in 200..299 || json == null || !json.optBoolean("ok", false)) {
                return@withContext DeskPhotoResult(false, "刷新照片失败：HTTP $status")
            }
            val array = json.optJSONArray("items")
            // Fill at most one item per predefined desk slot, keeping the slot's layout.
            val items = (0 until minOf(array?.length() ?: 0, DeskPhotoSpecs.size)).mapNotNull { index ->
                val item = array?.optJSONObject(index) ?: return@mapNotNull null
                // The position decides the slot: item 0 takes slot 0's layout. A non-object entry
                // is dropped, so its slot stays unused and later items do not shift.
                val slot = DeskPhotoSpecs[index]
                // Without theater_run_id the slot's own id is kept. mapItemId stays empty unless
                // that id is positive, e.g. 42 gives "theater-42".
                val theaterRunId = item.optInt("theater_run_id", slot.id)
                slot.copy(
                    id = theaterRunId,
                    caption = cleanDeskPhotoCaption(
                        item.optString("photo_caption"),
                        item.optString("summary"),
                        item.optString("story_text"),
                        item.optString("story_title"),
                    ).ifBlank { slot.caption },
                    imageUrl = item.optString("image_url"),
                    mapItemId = item.optInt("theater_run_id", 0).takeIf { it > 0 }
                        ?.let { "theater-$it" }.orEmpty(),
                    locationName = item.optString("location_name").ifBlank {
                        // The location falls back from location_name to poi_name to place_name,
                        // and is empty if none is present.
                        item.optString("poi_name").ifBlank {
                            item.optString("place_name")
                        }
                    },
                    eventAt = item.optLong("event_at", item.optLong("triggered_at", 0L)),
                    latitude = item.optDouble(
                        "latitude",
                        item.optDouble("lat", Double.NaN),
                    ),
                    longitude = item.optDouble(
                        "longitude",
                        item.optDouble("lng", Double.NaN),
                    ),
                )
            }
            // An absent or empty items array still counts as success, with an empty list.
            DeskPhotoResult(true, items = items)
        } catch (error: Exception) {
            DeskPhotoResult(false, "刷新照片失败：${error.message ?: "网络异常"}")
        } finally {
            // Runs on every path, so the connection is released after success, failure or an
            // exception.
            connection?.disconnect()
        }
    }
}
