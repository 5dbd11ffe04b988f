/*
 * Tests the location recording engine under Robolectric, with the platform driving it.
 * TrackingController starts and stops recording. Fixes arrive when the test fires the app's own
 * update PendingIntent with a LocationResult extra. The effects are read from the view model's
 * dashboard, TrackingStatusStore, RecordingEventLogStore and the single posted notification. Each
 * test grants location and notification permissions, builds a fresh GpsDemoViewModel and keeps its
 * recordingHealth flow collected; tearDown cancels that collection and drops the database and
 * repository singletons. Asynchronous results are awaited with waitUntil, which idles the main
 * looper and polls for up to ten seconds, while two tests call deriveDeliveryState and
 * RecordingHealthEvaluator.evaluate directly with fixed timestamps.
 */
package com.example.gpstest.location

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.gpstest.AuthSessionStore
import com.example.gpstest.AuthState
import com.example.gpstest.GpsDemoViewModel
import com.example.gpstest.location.data.GpsDatabase
import com.example.gpstest.location.data.LocationPointEntity
import com.example.gpstest.location.data.TrackingEventEntity
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The recording engine as the platform drives it: start and stop from the controller, fixes sent by
 * "Play services" through the app's own PendingIntent, the dashboard read through the view model.
 */
@RunWith(RobolectricTestRunner::class)
class RecordingEngineTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val scope = MainScope()
    private lateinit var viewModel: GpsDemoViewModel

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
        )
        viewModel = GpsDemoViewModel(app)
        // An empty collector keeps recordingHealth subscribed from here until tearDown cancels
        // scope.
        scope.launch { viewModel.recordingHealth.collect {} }
    }

    @After
    fun tearDown() {
        scope.cancel()
        // Comes after scope.cancel so the collector started in setUp is gone before the database
        // is closed and the singletons are cleared.
        resetEngineSingletons(app)
    }

    @Test
    fun fixFromPlayServicesIsStoredUnderSignedInUserAndShown() {
        // A saved session with userId user-42, so the stored point must carry that id, as checked
        // below.
        AuthSessionStore.save(app, AuthState(token = "token", userId = "user-42"))
        startTracking()
        // startTracking has already waited for the failed request, so a zero here means nothing
        // was stored before the delivery.
        assertEquals(0, viewModel.dashboard.value.pointCount)

        deliver(LocationResult.create(listOf(fix(31.2304, 121.4737))))

        // Each dashboard field comes from its own query, so wait until all of them have caught up.
        waitUntil("the fix on the dashboard") {
            viewModel.dashboard.value.let { it.pointCount == 1 && it.points.size == 1 && it.deliveryState == "最近有位置" }
        }
        val dashboard = viewModel.dashboard.value
        assertEquals("user-42", dashboard.points.single().userId)
        // A tolerance of 1e-9 asks for the latitude to come back essentially unchanged from the
        // fix.
        assertEquals(31.2304, dashboard.points.single().latitude, 1e-9)
        assertNotNull(dashboard.latestSavedPointAt)
        // The status is written before the notification, so wait for the latter.
        waitUntil("receiving notification") { notificationTitle() == "GPS 测试正在记录" }
        assertEquals("receiving", TrackingStatusStore.current(app).state)
        assertTrue(TrackingStatusStore.current(app).enabled)
    }

    @Test
    fun broadcastWithoutLocationsLogsNoResult() {
        startTracking()

        // The fill-in intent is empty, so the broadcast carries no EXTRA_LOCATION_RESULT, which
        // the engine records as a no_result event.
        deliver(null)

        waitUntil("no-result event") { viewModel.dashboard.value.recentEvents.firstOrNull()?.type == "no_result" }
        assertEquals("收到广播但无位置", viewModel.dashboard.value.deliveryState)
        assertEquals(0, viewModel.dashboard.value.pointCount)
        waitUntil("waiting notification") { notificationTitle() == "GPS 测试正在等待定位" }
        assertEquals("waiting_fix", TrackingStatusStore.current(app).state)
    }

    @Test
    fun startAndStopChangeStatusNotificationAndUpdatesRequest() {
        // FLAG_NO_CREATE makes the lookup give null when no matching PendingIntent exists, so this
        // proves nothing was registered before start.
        assertNull(updatesPendingIntent())

        startTracking()
        // Play services is missing here: the request fails, recording stays on and says why.
        assertTrue(TrackingStatusStore.current(app).enabled)
        // Start creates the PendingIntent even though the request itself fails.
        assertNotNull(updatesPendingIntent())
        assertEquals(app.getString(com.tortelio.limiworld.R.string.tracking_notification_title), notificationTitle())
        assertTrue(TrackingStatusStore.current(app).message.startsWith("定位更新请求失败"))
        assertTrue(RecordingEventLogStore.current(app).last().endsWith("开始记录"))

        TrackingController.stop(app)

        assertFalse(TrackingStatusStore.current(app).enabled)
        assertNull(updatesPendingIntent())
        assertNull(notificationTitle())
        assertTrue(RecordingEventLogStore.current(app).first().endsWith("停止记录"))
        // A fix queued before stop arrives afterwards and turns nothing back on.
        app.sendBroadcast(
            Intent(app, LocationUpdatesReceiver::class.java)
                .setAction("com.example.gpstest.location.UPDATE")
                .putExtra(EXTRA_LOCATION_RESULT, LocationResult.create(listOf(fix(31.0, 121.0))))
        )
        // There is no condition to wait for when the expected outcome is that nothing happens, so
        // this gives about half a second (25 rounds of 20 ms, idling each time) before the
        // negative checks.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(TrackingStatusStore.current(app).enabled)
        assertNull(notificationTitle())
        assertEquals(0, viewModel.dashboard.value.pointCount)
    }

    @Test
    fun deliveryStateRanksLatestEventThenSavedPointThenReceiverHit() {
        fun event(state: String) = TrackingEventEntity(1, 1L, state, "foreground", state, "", null)
        // Reading of the cases below: no_availability ahead of no_result wins; a no_result alone
        // gives the no-location text even with a saved point; receiver_hit with a saved point
        // gives recent location; a null saved point gives no recent location; all null and empty
        // gives no data.
        assertEquals("位置模块暂不可用", deriveDeliveryState(5L, 5L, listOf(event("no_availability"), event("no_result"))))
        assertEquals("收到广播但无位置", deriveDeliveryState(5L, 5L, listOf(event("no_result"))))
        assertEquals("最近有位置", deriveDeliveryState(5L, 5L, listOf(event("receiver_hit"), event("no_result"))))
        assertEquals("最近无位置", deriveDeliveryState(null, 5L, listOf(event("receiver_hit"))))
        assertEquals("暂无数据", deriveDeliveryState(null, null, emptyList()))
    }

    @Test
    fun healthFollowsPermissionAndGapThresholds() {
        val on = TrackingStatus(enabled = true)
        val points = listOf(point(capturedAt = 1_000_000L))
        fun status(now: Long, status: TrackingStatus = on, list: List<LocationPointEntity> = points) =
            RecordingHealthEvaluator.evaluate(app, status, list, now).let { it.status to it.title }

        // With the last point at 1,000,000 ms, the gaps are 30 s (healthy), 90 s and 149.999 s
        // (two warnings), and exactly 150 s (interrupted), so interruption starts at 150,000 ms.
        assertEquals("idle" to "尚未开始记录", status(1_000_000L, TrackingStatus(enabled = false)))
        assertEquals("waiting" to "等待第一条定位", status(1_000_000L, list = emptyList()))
        assertEquals("healthy" to "记录状态健康", status(1_030_000L))
        assertEquals("warning" to "记录间隔正在变大", status(1_090_000L))
        assertEquals("warning" to "记录明显变慢", status(1_149_999L))
        assertEquals("interrupted" to "疑似记录中断", status(1_150_000L))
        // 1,095,500 − 1,000,000 = 95,500 ms, shown as 1m 35s, so the half second is dropped.
        assertEquals("1m 35s", RecordingHealthEvaluator.evaluate(app, on, points, 1_095_500L).gapLabel)

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A zero gap still gives error once fine location is denied, so the permission check ranks
        // ahead of the gap thresholds.
        assertEquals("error" to "缺少精确定位权限", status(1_000_000L))
    }

    /** Starts recording and waits until the app has handled Play services' refusal of the request. */
    private fun startTracking() {
        TrackingController.start(app)
        waitUntil("request failure handled") {
            viewModel.dashboard.value.recentEvents.any { it.type == "request_failed" }
        }
    }

    private fun deliver(result: LocationResult?) = deliver(app, result)

    private fun updatesPendingIntent() = updatesPendingIntent(app)

    private fun notificationTitle(): String? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .singleOrNull()?.extras?.getString(Notification.EXTRA_TITLE)

    private fun point(capturedAt: Long) = LocationPointEntity(
        0, "u", "d", capturedAt, capturedAt, 31.0, 121.0, 5f, null, null, null, "fused", null, false, "foreground", "2025-01-01", null
    )

    companion object {
        // The extra key Play services uses for a LocationResult inside an intent, so the receiver
        // finds the result where the real delivery puts it.
        const val EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT"

        /** Sends what Play services sends: the app's own PendingIntent, filled in with the result. */
        fun deliver(app: Application, result: LocationResult?) {
            val fillIn = Intent()
            if (result != null) fillIn.putExtra(EXTRA_LOCATION_RESULT, result)
            // The !! means deliver needs recording to have been started, since that is what
            // creates the PendingIntent; the fill-in extras are merged into the app's own intent.
            updatesPendingIntent(app)!!.send(app, 0, fillIn)
            // This runs only the work queued on the main thread; storage done elsewhere still has
            // to be awaited with waitUntil.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The request code, component and action must equal what the app registers, or
        // FLAG_NO_CREATE gives null even while recording.
        fun updatesPendingIntent(app: Application): PendingIntent? = PendingIntent.getBroadcast(
            app,
            0,
            Intent(app, LocationUpdatesReceiver::class.java).setAction("com.example.gpstest.location.UPDATE"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )

        fun waitUntil(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (true) {
                // Each round idles first and then checks, so the condition is always evaluated
                // after pending main-thread work, including one last time before the timeout
                // fails.
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
                // The sleep lets work on other threads progress between polls.
                Thread.sleep(20)
            }
        }

        // The default time is now, so each fix reads as fresh to the engine.
        fun fix(latitude: Double, longitude: Double, time: Long = System.currentTimeMillis()) = Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            this.time = time
        }

        /**
         * The database and repository are process-wide singletons, while Robolectric gives every
         * test a new application; each test starts with its own.
         */
        fun resetEngineSingletons(app: Application) {
            // Closed before the references are cleared; clearing first and then calling
            // getInstance would open a new database instead of closing the old one.
            GpsDatabase.getInstance(app).close()
            listOf(GpsDatabase::class.java, LocationRepository::class.java).forEach {
                // set(null, null) works only on a static field, and a class without a declared
                // field named instance makes getDeclaredField throw, failing teardown.
                it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            }
        }
    }
}
