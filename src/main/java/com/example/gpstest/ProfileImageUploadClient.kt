/*
 * Calls a backend's mobile profile-image endpoints over HttpURLConnection to fetch the latest
 * image, upload an image, or delete one, and reports each outcome as a ProfileImageUploadResult
 * instead of throwing. Each call runs on Dispatchers.IO, normalises the base URL first, and
 * returns a failure result straight away if that URL is blank. A non-2xx status or any thrown
 * exception becomes an ok=false result whose message carries the status code or the exception
 * text. The calls share no state, and each one opens its own connection.
 */
package com.example.gpstest

import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ProfileImageUploadClient {
    /**
     * Sends a GET with user_id and image_kind in the query string, and succeeds only when the JSON
     * body passes both boolean checks and yields a non-blank image URL.
     */
    suspend fun latest(baseUrl: String, userId: String, imageKind: String): ProfileImageUploadResult = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext ProfileImageUploadResult(false, "还没有设置后端地址。")
            val encodedUser = URLEncoder.encode(userId, "UTF-8")
            val encodedKind = URLEncoder.encode(imageKind, "UTF-8")
            // URLEncoder uses form encoding, so a userId of "a b" is sent as "a+b".
            val connection = (URL("$cleanBaseUrl/api/mobile/profile/latest-image?user_id=$encodedUser&image_kind=$encodedKind").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 12_000
                readTimeout = 20_000
            }

            val code = connection.responseCode
            val responseText = if (code in 200..299) {
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                // The error stream can be null, and orEmpty then gives an empty string, although
                // on this path only the status code reaches the result message.
                connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            }
            if (code !in 200..299) {
                ProfileImageUploadResult(false, "$code")
            } else {
                // A body that is not a JSON object makes JSONObject throw, and the catch below
                // turns that into a failure result.
                val json = JSONObject(responseText)
                if (!json.optBoolean("", false) || !json.optBoolean("has_image", false)) {
                    ProfileImageUploadResult(false, "还没有合拍照片。")
                } else {
                    val item = json.optJSONObject("item")
                    // A missing item object or a missing url field both leave rawUrl empty, which
                    // the blank check below reports as a failure.
                    val rawUrl = item?.optString("url").orEmpty()
                    // Relative paths are resolved against the backend base URL
                    val imageUrl = if (
                        rawUrl.startsWith("http://") ||
                        rawUrl.startsWith("https://")
                    ) {
                        rawUrl
                    } else if (rawUrl.startsWith("/")) {
                        "$cleanBaseUrl$rawUrl"
                    } else {
                        rawUrl
                    }
                    if (imageUrl.isBlank()) {
                        ProfileImageUploadResult(false, "照片地址为空。")
                    } else {
                        ProfileImageUploadResult(
                            ok = true,
                            message = "",
                            url = imageUrl,
                            assetId = item?.optString("asset_id").orEmpty(),
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Catches malformed URLs, connection errors, timeouts and JSON errors alike, and uses
            // the class simple name, such as SocketTimeoutException, when the exception has no
            // message.
            ProfileImageUploadResult(false, e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Sends the whole file in memory as Base64 inside a JSON body, and NO_WRAP keeps line breaks
     * out of the encoded string.
     */
    suspend fun upload(
        baseUrl: String,
        userId: String,
        filename: String,
        bytes: ByteArray,
        imageKind: String,
    ): ProfileImageUploadResult = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext ProfileImageUploadResult(false, "还没有设置后端地址。")

            val body = JSONObject()
                .put("user_id", userId)
                .put("filename", filename)
                .put("image_kind", imageKind)
                .put("content_base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
                .toString()

            val connection = (URL("$cleanBaseUrl/api/mobile/profile/upload-image").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12_000
                // The read timeout is 30 s here, against 20 s for the GET, giving the server
                // longer to respond after receiving the body.
                readTimeout = 30_000
                // Without doOutput, getting outputStream fails and no request body could be sent.
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }

            // Closing the stream through use finishes writing the body before responseCode sends
            // the request and waits for the reply.
            connection.outputStream.use { output ->
                output.write(body.toByteArray(Charsets.UTF_8))
            }

            val code = connection.responseCode
            val responseText = if (code in 200..299) {
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            }

            if (code !in 200..299) {
                // Adds at most the first 120 characters of the error body after the status code.
                ProfileImageUploadResult(false, "$code ${responseText.take(120)}")
            } else {
                val json = JSONObject(responseText)
                // When the JSON reports failure, the server's own message and code are passed
                // through unchanged.
                if (!json.optBoolean("", false)) {
                    ProfileImageUploadResult(
                        ok = false,
                        message = json.optString("message", ""),
                        code = json.optString("code"),
                    )
                } else {
                    val rawUrl = json.optString("url")
                    // Relative paths are resolved against the backend base URL
                    val imageUrl = if (
                        rawUrl.startsWith("http://") ||
                        rawUrl.startsWith("https://")
                    ) {
                        rawUrl
                    } else if (rawUrl.startsWith("/")) {
                        "$cleanBaseUrl$rawUrl"
                    } else {
                        rawUrl
                    }
                    if (imageUrl.isBlank()) {
                        // A success response with an empty or missing url is still reported as a
                        // failure.
                        ProfileImageUploadResult(false, "上传成功但后端没有返回图片地址。")
                    } else {
                        ProfileImageUploadResult(
                            ok = true,
                            message = "",
                            url = imageUrl,
                            assetId = json.optString("asset_id"),
                            code = json.optString("code"),
                        )
                    }
                }
            }
        } catch (e: Exception) {
            ProfileImageUploadResult(false, e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Posts only user_id and image_kind, reads the status code without reading the body, and then
     * disconnects.
     */
    suspend fun delete(baseUrl: String, userId: String, imageKind: String): ProfileImageUploadResult = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext ProfileImageUploadResult(false, "还没有设置后端地址。")
            val body = JSONObject()
                .put("user_id", userId)
                .put("image_kind", imageKind)
                .toString()
            val connection = (URL("$cleanBaseUrl/api/mobile/profile/delete-image").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12_000
                readTimeout = 30_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            connection.outputStream.use { output ->
                output.write(body.toByteArray(Charsets.UTF_8))
            }
            val code = connection.responseCode
            connection.disconnect()
            if (code !in 200..299) {
                ProfileImageUploadResult(false, "$code")
            } else {
                // Any 2xx status counts as a successful delete, whatever the response body says.
                ProfileImageUploadResult(true, "照片已删除。")
            }
        } catch (e: Exception) {
            ProfileImageUploadResult(false, e.message ?: e.javaClass.simpleName)
        }
    }
}
