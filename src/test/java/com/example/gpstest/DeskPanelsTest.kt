package com.example.gpstest

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import java.net.URLEncoder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The desk's event map and experimental home from MainActivity, signed in as
 * the seeded 13800138000 with two finished photo invites.
 */
class DeskPanelsTest : AppTestSupport() {
    private lateinit var auth: AuthState
    private val caption = "LIMI 来到了照片里"

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
        repeat(2) { addPhoto() }
    }

    /** A finished photo invite on the backend; its event-map item id. */
    private fun addPhoto() = "theater-${addScenePhoto(auth.userId)}"

    /** The page the event map's dialog loaded. */
    private fun eventMapUrl(): String {
        waitForText("事件地图")
        fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }
        return shadowOf(ShadowDialog.getLatestDialog().window!!.decorView.webView()!!).lastLoadedUrl
    }

    @Test
    fun eventMapOpensFromItsButtonWithTheToken() {
        waitForText("地图")
        // The first check only records the latest event; it does not open the map.
        composeRule.onNodeWithText("事件地图").assertDoesNotExist()
        composeRule.onNodeWithText("地图").performClick()
        val url = eventMapUrl()
        assertTrue(url, url.startsWith(backend.baseUrl + "/mobile/event-map#token=" + URLEncoder.encode(auth.token, "UTF-8") + "&channel="))
        assertFalse(url.contains("focusItem"))
        composeRule.onNodeWithText("关闭").performClick()
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("事件地图").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun eventMapOpensByItselfOnANewEvent() {
        waitForText("地图")
        val item = addPhoto()
        // Back on screen the desk checks for a new event.
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(eventMapUrl().endsWith("&focusItem=$item"))
    }

    @Test
    fun experimentalHomeFlipsThroughThePhotosFocusesOneAndSavesIt() {
        waitForText("New")
        composeRule.onNodeWithText("New").performClick()
        waitForText("第 1 张 · $caption")
        composeRule.onNodeWithText(">").performClick()
        waitForText("第 2 张 · $caption")
        composeRule.onNodeWithText("<").assertExists()
        composeRule.mainClock.advanceTimeBy(1_000)
        // The shown photo focuses on a tap; a long press on it asks to save it.
        composeRule.onAllNodesWithContentDescription(caption).onLast().performTouchInput { click() }
        assertLongPressSavesScene(composeRule.onAllNodesWithContentDescription(caption).onLast(), "把这张照片保存到相册？")
    }
}
