/*
 * Fetches event map settings and photo points from a backend over HTTP on the IO dispatcher, and
 * returns defaults instead of throwing. Both functions build an endpoint from baseUrl, send a
 * bearer token and a channel header, read the body, disconnect, and parse the JSON. The config
 * call maps to an EventMapConfigResult. The points call turns each item into a copy of a template
 * from DeskPhotoSpecs.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal object EventMapClient {
    suspend fun getConfig(baseUrl: String, authToken: String): EventMapConfigResult {
        return withContext(Dispatchers.IO) {
            // Blank inputs return the all-default result (disabled, mode "off") without making any
            // network call.
            if (baseUrl.isBlank() || authToken.isBlank()) {
                return@withContext EventMapConfigResult()
            }
            try {
                val endpoint = baseUrl.trimEnd('/') + "/api/mobile/event-map/config"
                val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 7000
                    readTimeout = 10000
                    setRequestProperty("Authorization", "Bearer $authToken")
                    setRequestProperty("X-LIMI-DISTRIBUTION-CHANNEL", AppChannelConfig.distributionChannel)
                }
                try {
                    val code = connection.responseCode
                    // Non-2xx responses are read from errorStream, which may be null; the ?. chain
                    // then gives an empty body.
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                    val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                    // Any non-2xx status gives the default config, whatever the body holds.
                    if (code !in 200..299) {
                        return@withContext EventMapConfigResult()
                    }

                    // An empty or non-JSON 2xx body throws here and ends in the catch below.
                    // Missing keys take opt defaults that match the data class defaults.
                    val json = JSONObject(body)
                    EventMapConfigResult(
                        enabled = json.optBoolean("enabled", false),
                        mode = json.optString("mode", "off"),
                        buttonVisible = json.optBoolean("button_visible", false),
                        itemCount = json.optInt("item_count", 0),
                        latestItemId = json.optString("latest_item_id"),
                        latestTriggeredAt = json.optLong("latest_triggered_at", 0L)
                    )
                } finally {
                    // Runs on every path, including the early return and parse failures.
                    connection.disconnect()
                }
            } catch (_: Exception) {
                // Any failure, such as a malformed URL, a timeout or bad JSON, becomes the default
                // config rather than propagating.
                EventMapConfigResult()
            }
        }
    }

    suspend fun getPhotoItems(baseUrl: String, authToken: String): List<DeskPhotoSpec> {
        return withContext(Dispatchers.IO) {
            if (baseUrl.isBlank() || authToken.isBlank()) {
                return@withContext emptyList()
            }
            try {
                val endpoint = baseUrl.trimEnd('/') + "/api/mobile/event-map/points"
                val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 7000
                    readTimeout = 15000
                    setRequestProperty("Authorization", "Bearer $authToken")
                    setRequestProperty("X-LIMI-DISTRIBUTION-CHANNEL", AppChannelConfig.distributionChannel)
                }
                try {
                    val code = connection.responseCode
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                    val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                    // Unlike getConfig, a blank 2xx body also returns empty before any parsing.
                    if (code !in 200..299 || body.isBlank()) {
                        return@withContext emptyList()
                    }

                    val json = JSONObject(body)
                    // A missing or non-array "items" field gives an empty list.
                    val items = json.optJSONArray("items") ?: return@withContext emptyList()
                    buildList {
                        // Only the first 20 array entries are examined. Skipped entries still
                        // count toward that cap, so fewer than 20 specs can result.
                        for (index in 0 until minOf(items.length(), 20)) {
                            val item = items.optJSONObject(index) ?: continue
                            val itemId = item.optString("item_id").trim()
                            val rawImageUrl = item.optString("output_image_url").trim()
                            // Entries without an item_id or an image URL are dropped.
                            if (itemId.isBlank() || rawImageUrl.isBlank()) continue
                            // Relative image paths are resolved against the backend and carry the token as a query parameter
                            val resolvedImageUrl = when {
                                rawImageUrl.startsWith("/") -> {
                                    val separator = if (rawImageUrl.contains("?")) "&" else "?"
                                    baseUrl.trimEnd('/') + rawImageUrl + separator + "token=" + URLEncoder.encode(authToken, "UTF-8")
                                }
                                else -> rawImageUrl
                            }
                            // A positive theater_run_id becomes the id. Otherwise the itemId hash
                            // is masked to a non-negative value, so a hash of -5 becomes
                            // 2147483643. Different itemIds can share a hash.
                            val stableId = (item.optInt("theater_run_id", 0).takeIf { it > 0 } ?: (itemId.hashCode() and Int.MAX_VALUE))
                            // Templates are chosen cyclically by array index, so with 3 specs,
                            // index 4 uses spec 1. An empty DeskPhotoSpecs throws, which ends in
                            // the empty-list catch.
                            val spec = DeskPhotoSpecs[index % DeskPhotoSpecs.size]
                            // The copy keeps the template caption when the cleaned text is blank.
                            // eventAt prefers event_at, then triggered_at, then 0. Missing
                            // coordinates become NaN.
                            add(
                                spec.copy(
                                    id = stableId,
                                    caption = cleanDeskPhotoCaption(
                                        item.optString("photo_caption"),
                                        item.optString("summary"),
                                        item.optString("story_text"),
                                        item.optString("story_title"),
                                        item.optString("title")
                                    ).ifBlank { spec.caption },
                                    imageUrl = resolvedImageUrl,
                                    mapItemId = itemId,
                                    locationName = item.optString("").ifBlank { item.optString("location_name") },
                                    eventAt = item.optLong("event_at", item.optLong("triggered_at", 0L)),
                                    latitude = item.optDouble("latitude", Double.NaN),
                                    longitude = item.optDouble("longitude", Double.NaN)
                                )
                            )
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (_: Exception) {
                // Any exception returns an empty list and discards items already built.
                emptyList()
            }
        }
    }
}
