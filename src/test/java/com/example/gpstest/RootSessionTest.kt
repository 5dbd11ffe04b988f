package com.example.gpstest

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.TrackingStatusStore
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A signed-in user: the root's session checks and background effects. */
class RootSessionTest : AppTestSupport() {
    private lateinit var auth: AuthState

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Advances the app's clock by [millis] until [condition] holds. */
    private fun advanceUntil(millis: Long, condition: () -> Boolean) =
        composeRule.waitUntil(10_000) { composeRule.mainClock.advanceTimeBy(millis); condition() }

    /** A finished photo invite on the backend: a new photo on the user's timeline. */
    private fun addPhoto() {
        val image = Base64.getEncoder().encodeToString(backend.state.images.getValue("scene.png").bytes)
        val upload = JSONObject().put("user_id", auth.userId).put("content_base64", image)
        val id = api("POST", "/api/scene-records/manual-upload", upload, dev = true).getInt("scene_record_id")
        repeat(2) { api("GET", "/api/scene-records/$id/theater-status") }
    }

    @Test
    fun revokedSessionSignsOutOnTheNextCheckAndStopsRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TrackingController.start(app)
        composeRule.waitForIdle()
        api("POST", "/api/auth/logout", token = auth.token)
        advanceUntil(30_000) { !AuthSessionStore.load(app).isLoggedIn }
        waitForText("手机号登录")
        composeRule.waitUntil(10_000) { !TrackingStatusStore.current(app).enabled }
    }

    @Test
    fun newPhotoWhileInTheBackgroundRaisesTheNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The first photo is only the baseline; one seen in the foreground is not announced later.
        addPhoto()
        advanceUntil(60_000) { NewPhotoNoticeStore.lastSeen(app, auth.userId) > 0 }
        val baseline = NewPhotoNoticeStore.lastSeen(app, auth.userId)
        addPhoto()
        advanceUntil(60_000) { NewPhotoNoticeStore.lastSeen(app, auth.userId) > baseline }
        assertTrue(notifications().isEmpty())
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        addPhoto()
        advanceUntil(60_000) { notifications().isNotEmpty() }
        assertEquals("你收到了新的照片", notifications().single().extras.getString(Notification.EXTRA_TITLE))
    }
}
