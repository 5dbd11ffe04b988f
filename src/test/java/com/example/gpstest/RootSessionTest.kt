/*
 * Runs the whole app with a signed-in user against the backend replacement. Each test drives it by
 * taps, by server calls made with the user's token, and by activity lifecycle changes.
 * `beforeLaunch` accepts privacy and signs in, and keeps the returned session in `auth`, whose
 * token and user ID the tests then use. Photo notices are checked through `NewPhotoNoticeStore`
 * and the notifications Robolectric records.
 */
package com.example.gpstest

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.TrackingStatusStore
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A signed-in user: the pages, the session checks and the background effects. */
class RootSessionTest : AppTestSupport() {
    /**
     * Set in `beforeLaunch`; holds the token for direct API calls and the user ID for the stores.
     */
    private lateinit var auth: AuthState

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
    }

    /**
     * Every notification posted through the system service, as recorded by Robolectric's shadow.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** A finished photo invite on the backend: a new photo on the user's timeline. */
    private fun addPhoto() = addScenePhoto(auth.userId)

    @Test
    fun revokedSessionSignsOutOnTheNextCheckAndStopsRecording() {
        // Location permission is granted first, so `TrackingController.start` actually records.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TrackingController.start(app)
        composeRule.waitForIdle()
        // Ends the session on the server only; the app still holds its stored login at this point.
        api("POST", "/api/auth/logout", token = auth.token)
        // The app's next session check must see the revoked token and clear the stored session.
        advanceUntil(30_000) { !AuthSessionStore.load(app).isLoggedIn }
        waitForText("手机号登录")
        // Sign-out also turns recording off.
        composeRule.waitUntil(10_000) { !TrackingStatusStore.current(app).enabled }
    }

    @Test
    fun newPhotoWhileInTheBackgroundRaisesTheNotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The first photo is only the baseline; one seen in the foreground is not announced later.
        addPhoto()
        // The first photo only sets the last-seen mark; no notice is expected for it.
        advanceUntil(60_000) { NewPhotoNoticeStore.lastSeen(app, auth.userId) > 0 }
        val baseline = NewPhotoNoticeStore.lastSeen(app, auth.userId)
        addPhoto()
        // A photo seen while in the foreground moves the mark on, and no notification is posted.
        advanceUntil(60_000) { NewPhotoNoticeStore.lastSeen(app, auth.userId) > baseline }
        assertTrue(notifications().isEmpty())
        // CREATED puts the activity in the background, which is the case where a notice is raised.
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        addPhoto()
        advanceUntil(60_000) { notifications().isNotEmpty() }
        // Exactly one notification is posted, and it carries this title.
        assertEquals("你收到了新的照片", notifications().single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun navigationMovesBetweenThePages() {
        // The desk home's "New" text marks the first page.
        waitForText("New")
        composeRule.onNodeWithContentDescription("时间轴").performClick()
        waitForText("还没有成功生成的照片。")
        composeRule.onNodeWithContentDescription("我的").performClick()
        waitForText("退出登录")
        composeRule.onNodeWithContentDescription("首页").performClick()
        waitForText("New")
        // The desk's title opens the configured home; Back returns to the desk.
        composeRule.onNodeWithText("limi").performClick()
        waitForText("LIMI")
        composeRule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("New")
        // Five seconds on the desk's hidden spot open the test panel, and from it the GPS tools.
        openTestPanel()
        // The entry may be below the fold, so it is scrolled into view before the tap.
        composeRule.onNodeWithText("GPS 工具").performScrollTo().performClick()
        composeRule.onNodeWithText("返回").performClick()
        waitForText("New")
    }

    @Test
    fun logOutClearsTheSession() {
        composeRule.onNodeWithContentDescription("我的").performClick()
        waitForProfilePage()
        composeRule.onNodeWithText("退出登录").performScrollTo().performClick()
        waitForText("手机号登录")
        assertFalse(AuthSessionStore.load(app).isLoggedIn)
        // The server no longer reports a session for the old token, so logout also ended it on the
        // backend.
        assertFalse(api("GET", "/api/auth/me", token = auth.token).has("session"))
    }

    @Test
    fun firstLoginTutorialShowsOnceAndCanBeReplayed() {
        // A new account that has not seen the tutorial; recreating the activity makes the app
        // start again with it.
        signIn("13900139000", tutorialSeen = false)
        composeRule.activityRule.scenario.recreate()
        waitForText("下一步")
        composeRule.onNodeWithText("下一步").performClick()
        composeRule.onNodeWithText("开始体验").performClick()
        // A second recreate must not show the tutorial again.
        composeRule.activityRule.scenario.recreate()
        waitForText("New")
        composeRule.onNodeWithText("下一步").assertDoesNotExist()
        // The experimental home's tutorial band replays it.
        composeRule.onNodeWithText("New").performClick()
        composeRule.onNodeWithText("教程").performClick()
        waitForText("下一步")
    }
}
