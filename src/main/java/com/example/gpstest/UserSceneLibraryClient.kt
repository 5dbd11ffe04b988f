/*
 * Wraps a scene-library HTTP API with list, upload, scene-type update and delete calls. Each call
 * runs on the IO dispatcher and goes through one blocking request routine. That routine builds the
 * URL from a trimmed base plus a path and sends an optional JSON body. It turns the reply, any
 * error status or any thrown exception into a UserSceneLibraryResult instead of throwing. Photo
 * entries from an "items" array or a single "item" object are parsed, and relative image paths are
 * resolved against the same trimmed base.
 */
package com.example.gpstest

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object UserSceneLibraryClient {
    suspend fun list(baseUrl: String, userId: String): UserSceneLibraryResult =
        withContext(Dispatchers.IO) {
            // The user id is URL-encoded so characters such as & or spaces cannot break the query
            // string.
            request(baseUrl, "/api/mobile/user-scene-library?user_id=${URLEncoder.encode(userId, "UTF-8")}", "GET")
        }

    suspend fun upload(
        baseUrl: String,
        userId: String,
        filename: String,
        bytes: ByteArray
    ): UserSceneLibraryResult = withContext(Dispatchers.IO) {
        // The file bytes travel as one unwrapped Base64 string inside the JSON body, so the
        // payload is roughly a third larger than the file.
        val payload = JSONObject()
            .put("user_id", userId)
            .put("filename", filename)
            .put("content_base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
            .toString()
        // Uploads get a 90-second read timeout instead of the 30-second default, to allow for the
        // larger body.
        request(baseUrl, "/api/mobile/user-scene-library/upload", "POST", payload, readTimeoutMs = 90_000)
    }

    suspend fun updateSceneType(
        baseUrl: String,
        userId: String,
        sceneRecordId: Int,
        sceneType: String
    ): UserSceneLibraryResult = withContext(Dispatchers.IO) {
        val payload = JSONObject()
            .put("user_id", userId)
            .put("scene_type", sceneType)
            .toString()
        request(baseUrl, "/api/mobile/user-scene-library/$sceneRecordId/scene-type", "PATCH", payload)
    }

    suspend fun delete(
        baseUrl: String,
        userId: String,
        sceneRecordId: Int
    ): UserSceneLibraryResult = withContext(Dispatchers.IO) {
        request(
            baseUrl,
            "/api/mobile/user-scene-library/$sceneRecordId?user_id=${URLEncoder.encode(userId, "UTF-8")}",
            "DELETE"
        )
    }

    /**
     * Missing string fields become empty through optString; if only one of the image or preview
     * URLs is present, it fills both.
     */
    private fun parseItem(json: JSONObject, baseUrl: String): UserScenePhoto {
        // Server-relative paths are resolved against the base URL; absolute URLs are kept as they are.
        fun normalize(url: String): String =
            if (url.startsWith("http://") || url.startsWith("https://")) url else if (url.startsWith("/")) "$baseUrl$url" else url

        val preview = normalize(json.optString("preview_url"))
        val image = normalize(json.optString("image_url"))
        val imageUrl = image.ifBlank { preview }
        return UserScenePhoto(
            id = json.optInt("scene_record_id", json.optInt("id")),
            imageUrl = imageUrl,
            previewUrl = preview.ifBlank { imageUrl },
            sceneType = json.optString("scene_type"),
            statusLabel = json.optString("status_label"),
            availabilityStatus = json.optString("availability_status"),
            semanticStatus = json.optString("semantic_status"),
            failureReason = json.optString("failure_reason"),
            eventCount = json.optInt("event_count", 0),
            createdAt = json.optLong("created_at", 0L)
        )
    }

    /**
     * Blocking; the callers in this object wrap it in withContext(Dispatchers.IO).
     */
    fun request(
        baseUrl: String,
        path: String,
        method: String,
        body: String = "",
        readTimeoutMs: Int = 30_000
    ): UserSceneLibraryResult {
        return try {
            // Trailing slashes are stripped so that joining with a path starting with "/" yields
            // exactly one slash.
            val normalizedBase = baseUrl.trim().trimEnd('/')
            if (normalizedBase.isBlank()) {
                return UserSceneLibraryResult(false, "还没有设置后端地址。")
            }
            val connection = (URL("$normalizedBase$path").openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 12_000
                readTimeout = readTimeoutMs
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // GET and DELETE pass no body, so doOutput stays off and nothing is written.
                if (body.isNotBlank()) {
                    doOutput = true
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            }
            val code = connection.responseCode
            val text = if (code in 200..299) {
                connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            } else {
                // errorStream can be null, in which case the error text becomes empty.
                connection.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
            }
            // Invalid JSON throws here and is reported by the catch below.
            val obj = if (text.isNotBlank()) JSONObject(text) else JSONObject()
            if (code !in 200..299) {
                // Accepts detail either as an object holding "error" or as a plain string; the
                // message is cut to 120 characters.
                val error = obj.optJSONObject("detail")?.optString("error") ?: obj.optString("detail")
                return UserSceneLibraryResult(false, "场景库操作失败：${error.take(120)}")
            }
            val array = obj.optJSONArray("items")
            // Array entries that are not objects are skipped; a missing array gives an empty list.
            val items = buildList {
                for (i in 0 until (array?.length() ?: 0)) {
                    array?.optJSONObject(i)?.let { add(parseItem(it, normalizedBase)) }
                }
            }
            val item = obj.optJSONObject("item")?.let { parseItem(it, normalizedBase) }
            UserSceneLibraryResult(
                ok = obj.optBoolean("ok", true),
                message = obj.optString("message").ifBlank { if (obj.optBoolean("ok", true)) "操作成功。" else "操作失败。" },
                items = items,
                item = item
            )
        } catch (exc: Exception) {
            // Any exception, including a malformed URL, a timeout or bad JSON, becomes a failed
            // result; if it has no message, a fixed fallback text is used.
            UserSceneLibraryResult(false, "场景库操作失败：${exc.message ?: "网络异常"}")
        }
    }
}
