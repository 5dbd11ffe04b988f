/*
 * Sends a photo to the scene-record manual-upload endpoint as a base64 JSON body, and separately
 * fetches a scene record's theater status by id. Both suspend functions move blocking
 * HttpURLConnection work onto Dispatchers.IO, read the body from the input or error stream
 * depending on the status code, and turn each outcome into a ForceRouteResult. Failures become
 * results with ok false, using server error text or the numeric status. The connection is
 * disconnected in every path.
 */
package com.example.gpstest

import android.util.Base64
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object InviteUploadClient {

    suspend fun uploadManualScene(
        baseUrl: String,
        userId: String,
        filename: String,
        bytes: ByteArray,
        devMode: Boolean = false,
    ): ForceRouteResult = withContext(Dispatchers.IO) {
        val base = baseUrl.trimEnd('/')
        val url = "$base/api/scene-records/manual-upload"
        // NO_WRAP keeps the base64 text free of line breaks, so it stays one JSON string.
        val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val body = JSONObject()
            .put("user_id", userId)
            .put("filename", filename)
            .put("content_base64", b64)
            .put("title", "")
            .put("location_name", "")
            .put("scene_category", "")
            .put("notes", "")

        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                // The long read timeout allows for server-side processing. When it expires, the
                // SocketTimeoutException branch reports that the photo may already have been
                // stored.
                readTimeout = 120_000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                if (devMode) {
                    setRequestProperty("X-LIMI-DEV-MODE", "1")
                }
                doOutput = true
            }
            // The body has to be fully written before responseCode is read, because that call
            // sends the request and waits for the reply.
            connection.outputStream.use { os ->
                os.write(body.toString().toByteArray(Charsets.UTF_8))
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // errorStream can be null for some failures, so a missing stream becomes an empty
            // text.
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // If the body is blank or not JSON, json is null, and the result is an error that
            // carries only the status code.
            val json = text.takeIf { it.isNotBlank() }?.let { runCatching { JSONObject(it) }.getOrNull() }
            if (code !in 200..299 || json == null || !json.optBoolean("", false)) {
                ForceRouteResult(
                    ok = false,
                    message = uploadErrorMessage(json, code.toString()),
                )
            } else {
                val sid = json.optInt("scene_record_id", 0)
                val triggerJobId = json.optInt("trigger_job_id", 0)
                // For example, sid 12 with triggerJobId 0 takes the second branch. The message
                // then names scene #12 without a queued job.
                val message = when {
                    sid > 0 && triggerJobId > 0 -> "照片已提交，剧场任务已排队，场景 #$sid"
                    sid > 0 -> "照片已提交，已保存为场景记录 #$sid"
                    else -> "照片已提交，剧场任务已排队"
                }
                ForceRouteResult(
                    ok = true,
                    message = message,
                    sceneRecordId = sid,
                    triggerJobId = triggerJobId,
                )
            }
        } catch (e: SocketTimeoutException) {
            // The server may still be processing the upload after the read timeout.
            ForceRouteResult(
                ok = false,
                message = "上传等待超时：照片可能已提交，后台仍在处理。稍后查看任务提示或测试面板。",
            )
        } catch (e: Exception) {
            val message = e.message.orEmpty()
            ForceRouteResult(
                ok = false,
                message = message,
            )
        } finally {
            connection?.disconnect()
        }
    }

    /** GET `/api/scene-records/{id}/theater-status`. */
    suspend fun getManualSceneTheaterStatus(
        baseUrl: String,
        sceneRecordId: Int,
    ): ForceRouteResult = withContext(Dispatchers.IO) {
        val base = baseUrl.trimEnd('/')
        val url = "$base/api/scene-records/$sceneRecordId/theater-status"
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 7_000
                readTimeout = 15_000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // A parse failure on a 2xx response is rethrown and caught below as ok false. On other
            // codes it yields null, so the status code becomes the message.
            val json = text.takeIf { it.isNotBlank() }?.let { body -> runCatching { JSONObject(body) }.getOrElse { if (code in 200..299) throw it else null } }
            val status = json?.optString("status").orEmpty()
            val msg = json?.optString("message").orEmpty()
            val ok = code in 200..299
            ForceRouteResult(
                ok = ok,
                message = if (msg.isBlank()) (if (ok) "" else code.toString()) else msg,
                sceneRecordId = sceneRecordId,
                inviteStatus = status,
            )
        } catch (e: Exception) {
            ForceRouteResult(
                ok = false,
                message = e.message.orEmpty(),
                sceneRecordId = sceneRecordId,
            )
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * The lookup order is detail.error, then detail.message, then a non-blank string detail, then
     * top-level error, then message, and finally the fallback. For example, {"detail":""} with
     * fallback "500" falls through to the top-level fields and returns "500".
     */
    private fun uploadErrorMessage(json: JSONObject?, fallback: String): String {
        json ?: return fallback
        when (val detail = json.opt("detail")) {
            is JSONObject -> return detail.optString("error").ifBlank { detail.optString("message").ifBlank { fallback } }
            is String -> if (detail.isNotBlank()) return detail
        }
        return json.optString("error").ifBlank { json.optString("message").ifBlank { fallback } }
    }
}
