/*
 * Fetches one user's quota rule from the backend's mobile quota-rules endpoint on the IO
 * dispatcher and maps the JSON reply into a UserQuotaRule. Blank inputs, a non-2xx status, a reply
 * without ok set to true, a missing quota_limits object, or any exception all give null, so
 * callers need only a null check.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object MobileQuotaRulesClient {
    suspend fun latest(baseUrl: String, userId: String): UserQuotaRule? = withContext(Dispatchers.IO) {
        try {
            val cleanBase = baseUrl.trim().trimEnd('/')
            if (cleanBase.isBlank() || userId.isBlank()) return@withContext null
            val url = "$cleanBase/api/mobile/profile/quota-rules?user_id=${URLEncoder.encode(userId, "UTF-8")}"
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 12000
                readTimeout = 20000
            }
            val status = connection.responseCode
            val responseText = if (status in 200..299) {
                connection.inputStream.use { it.readBytes().decodeToString() }
            } else {
                connection.errorStream?.use { it.readBytes().decodeToString() }.orEmpty()
            }
            if (status !in 200..299) return@withContext null
            val json = JSONObject(responseText)
            if (!json.optBoolean("ok")) return@withContext null
            val quotaLimits = json.optJSONObject("quota_limits") ?: return@withContext null
            // A missing effective object becomes an empty JSONObject, so the three limits come out
            // as 0 through optInt rather than the whole call returning null.
            val effective = quotaLimits.optJSONObject("effective") ?: JSONObject()
            val override = quotaLimits.optJSONObject("override")
            val config = override?.optJSONObject("config")
            UserQuotaRule(
                dailyInviteLimit = effective.optInt("dailyInviteLimit"),
                dailyForceCaptureLimit = effective.optInt("dailyForceCaptureLimit"),
                defaultNewPhotoTarget = effective.optInt("defaultNewPhotoTarget"),
                isOverrideActive = override?.optBoolean("isActive") == true,
                effectiveFirstSlotAt = config?.optLong("effectiveFirstSlotAt") ?: 0L,
                effectiveLastSlotAt = config?.optLong("effectiveLastSlotAt") ?: 0L,
            )
        } catch (e: Exception) {
            // This covers malformed URLs, network and timeout failures, and JSON parse errors
            // alike.
            null
        }
    }
}
