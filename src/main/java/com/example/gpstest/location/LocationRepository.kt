package com.example.gpstest.location

import android.content.Context
import android.location.Location
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import com.example.gpstest.location.data.GpsDatabase
import com.example.gpstest.location.data.LocationPointEntity
import com.example.gpstest.location.data.TrackingEventEntity
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal fun deriveDeliveryState(
    latestSavedPointAt: Long?,
    latestReceiverAt: Long?,
    recentEvents: List<TrackingEventEntity>
): String {
    // Only the first event is treated as the latest, so event states outrank both timestamps.
    val latestEvent = recentEvents.firstOrNull()
    return when {
        latestEvent?.serviceState == "no_availability" -> "位置模块暂不可用"
        latestEvent?.serviceState == "no_result" -> "收到广播但无位置"
        latestSavedPointAt != null -> "最近有位置"
        latestReceiverAt != null -> "最近无位置"
        else -> "暂无数据"
    }
}

/**
 * 本地定位点与测试事件的读写入口，也负责把未上报的点发给后端。
 */
class LocationRepository private constructor(private val context: Context) {
    private val dao = GpsDatabase.getInstance(context).locationDao()
    private val prefs = context.getSharedPreferences("gps_demo_prefs", Context.MODE_PRIVATE)
    // One upload at a time, so the receiver and a forced upload never send the same page twice.
    private val uploadMutex = Mutex()

    fun observeDashboard(userId: String): Flow<DashboardSnapshot> = combine(
        dao.observePointCount(userId),
        dao.observeRecentLocationPoints(userId),
        dao.observeLatestSavedPointAt(userId),
        dao.observeLatestReceiverHitAt(),
        dao.observeRecentTrackingEvents(),
    ) { pointCount, points, latestSavedPointAt, latestReceiverAt, events ->
        // Events logged in the same millisecond keep their insert order, newest first.
        val recentEvents = events.sortedWith(
            compareByDescending<TrackingEventEntity> { it.occurredAt }.thenByDescending { it.id }
        )
        DashboardSnapshot(
            pointCount = pointCount,
            points = points,
            latestSavedPointAt = latestSavedPointAt,
            latestReceiverAt = latestReceiverAt,
            recentEvents = recentEvents,
            deliveryState = deriveDeliveryState(latestSavedPointAt, latestReceiverAt, recentEvents)
        )
    }

    suspend fun logTrackingEvent(
        type: String,
        message: String,
        visibility: String,
        serviceState: String
    ): Long = dao.insertTrackingEvent(
        TrackingEventEntity(
            occurredAt = System.currentTimeMillis(),
            type = type,
            appVisibility = visibility,
            serviceState = serviceState,
            detail = message,
            pointId = null
        )
    )

    /**
     * Saves one fix, then hands the unsent points to the backend when one is set.
     */
    suspend fun recordLocation(userId: String, location: Location, sourceTag: String): Long {
        val battery = context.getSystemService(BatteryManager::class.java)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val id = dao.insertLocationPoint(
            LocationPointEntity(
                userId = userId,
                deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
                capturedAt = location.time,
                uploadedAt = System.currentTimeMillis(),
                latitude = location.latitude,
                longitude = location.longitude,
                accuracyM = if (location.hasAccuracy()) location.accuracy else null,
                altitudeM = if (location.hasAltitude()) location.altitude else null,
                speedMps = if (location.hasSpeed()) location.speed else null,
                bearing = if (location.hasBearing()) location.bearing else null,
                provider = location.provider.orEmpty(),
                batteryLevel = battery?.takeIf { it in 0..100 },
                isMock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else location.isFromMockProvider,
                foregroundState = AppVisibilityStore.current(context),
                dayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(location.time)),
                rawPayload = JSONObject().put("source", sourceTag).toString()
            )
        )
        uploadPendingPoints(userId, forceUpload = false)
        return id
    }

    suspend fun clearUserData(userId: String) {
        dao.clearUserData(userId)
    }

    /**
     * Posts the points after the last accepted id, page by page. Without forceUpload it waits
     * UPLOAD_INTERVAL_MS after the previous upload. Returns false when the backend is unset or
     * refuses a page; the points stay pending for the next call.
     */
    suspend fun uploadPendingPoints(userId: String, forceUpload: Boolean): Boolean = uploadMutex.withLock {
        val baseUrl = BackendConfigStore.currentBaseUrl(context)
        if (baseUrl.isBlank()) return false
        val now = System.currentTimeMillis()
        if (!forceUpload && now - prefs.getLong(KEY_LAST_UPLOAD_AT, 0L) < UPLOAD_INTERVAL_MS) return true
        prefs.edit().putLong(KEY_LAST_UPLOAD_AT, now).apply()
        // The last accepted id is kept per user, so every point is sent once and not again.
        val cursorKey = "$KEY_UPLOADED_ID_PREFIX$userId"
        var page = dao.listLocationPointsAfter(userId, prefs.getLong(cursorKey, 0L))
        while (page.isNotEmpty()) {
            if (!postPoints(baseUrl, userId, page)) return false
            prefs.edit().putLong(cursorKey, page.last().id).apply()
            page = dao.listLocationPointsAfter(userId, page.last().id)
        }
        true
    }

    private suspend fun postPoints(baseUrl: String, userId: String, points: List<LocationPointEntity>): Boolean =
        withContext(Dispatchers.IO) {
            val payload = JSONObject()
                .put("user_id", userId)
                .put("points", JSONArray(points.map { it.toJson() }))
            try {
                val connection = URL("$baseUrl/api/mobile/location-points").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 7000
                connection.readTimeout = 12000
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                try {
                    connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                    connection.responseCode in 200..299 &&
                        JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
                            .optBoolean("ok")
                } finally {
                    connection.disconnect()
                }
            } catch (error: Exception) {
                false
            }
        }

    private fun LocationPointEntity.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("user_id", userId)
        .put("device_id", deviceId)
        .put("captured_at", capturedAt)
        .put("uploaded_at", uploadedAt)
        .put("latitude", latitude)
        .put("longitude", longitude)
        .put("accuracy_m", accuracyM ?: JSONObject.NULL)
        .put("altitude_m", altitudeM ?: JSONObject.NULL)
        .put("speed_mps", speedMps ?: JSONObject.NULL)
        .put("bearing", bearing ?: JSONObject.NULL)
        .put("provider", provider)
        .put("battery_level", batteryLevel ?: JSONObject.NULL)
        .put("is_mock", isMock)
        .put("foreground_state", foregroundState)
        .put("day_key", dayKey)
        .put("raw_payload", rawPayload ?: JSONObject.NULL)

    companion object {
        private const val KEY_LAST_UPLOAD_AT = "points_last_upload_at"
        private const val KEY_UPLOADED_ID_PREFIX = "points_uploaded_id_"
        private const val UPLOAD_INTERVAL_MS = 60_000L

        @Volatile
        private var instance: LocationRepository? = null

        fun getInstance(context: Context): LocationRepository {
            return instance ?: synchronized(this) {
                instance ?: LocationRepository(context.applicationContext).also { instance = it }
            }
        }
    }
}
