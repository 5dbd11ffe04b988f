package com.example.gpstest

import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The timeline, opened from the bottom navigation, over photos that finished invites made on the backend. */
class TimelineTest : AppTestSupport() {
    private lateinit var auth: AuthState
    private val title = "LIMI 来到了照片里"

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
    }

    /** [count] finished photo invites while the user's latest point is at noon on [day]. */
    private fun addPhotos(day: String, count: Int) {
        val at = LocalDate.parse(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val point = JSONObject().put("latitude", 31.23).put("longitude", 121.47).put("captured_at", at)
        api("POST", "/api/mobile/location-points", JSONObject().put("user_id", auth.userId).put("points", JSONArray().put(point)))
        repeat(count) { addScenePhoto(auth.userId) }
    }

    /**
     * The user's way in is the bottom navigation. The desk home is not in the root yet (its page is
     * still empty), so the test opens the profile page in the root's own state and taps the
     * timeline tab there; once the desk is in, tap the desk's tab instead.
     */
    private fun openTimeline() {
        composeRule.waitForIdle()
        fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
        val composeView = (composeRule.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        val composition = composeView.getTag(androidx.compose.ui.R.id.wrapped_composition_tag)
        val slots = composition.field("original").field("slotTable").field("slots") as Array<*>
        slots.filterIsInstance<RootState>().distinct().single().page.value = "profile"
        composeRule.waitForIdle()
        composeRule.onNodeWithContentDescription("时间轴").performClick()
    }

    private fun pageLabel(date: String): SemanticsNodeInteraction = composeRule.onNode(hasText(date) and hasClickAction())

    private fun shown(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun photos() = composeRule.onAllNodesWithContentDescription(title).fetchSemanticsNodes().size

    @Test
    fun photosOfSeveralDaysArePagedFlippedAndReachedByTheCalendar() {
        // Newest day first: 08.03 and 08.02 fill the first page (each day on its own rows), 08.01 turns onto the second.
        addPhotos("2026-08-01", 1)
        addPhotos("2026-08-02", 5)
        addPhotos("2026-08-03", 5)
        openTimeline()
        waitForText("2026.08.03")
        pageLabel("2026.08.03").assertExists()
        assertTrue(shown("2026.08.02") && shown("周一") && !shown("2026.08.01"))
        assertEquals(10, photos())
        composeRule.onNodeWithText("下一页").performClick()
        composeRule.waitForIdle()
        pageLabel("2026.08.01").assertExists()
        assertTrue(!shown("2026.08.03") && shown("周六"))
        composeRule.onNodeWithText("上一页").performClick()
        composeRule.waitForIdle()
        pageLabel("2026.08.03").assertExists()
        // The date opens the calendar of the days with photos.
        pageLabel("2026.08.03").performClick()
        composeRule.onNodeWithText("选择日期").assertExists()
        composeRule.onNodeWithText("2026.08.01  周六").performClick()
        composeRule.waitForIdle()
        composeRule.onNodeWithText("选择日期").assertDoesNotExist()
        pageLabel("2026.08.01").assertExists()
    }

    @Test
    fun withoutPhotosThePageSaysSo() {
        openTimeline()
        waitForText("还没有成功生成的照片。")
        pageLabel("日历").performClick()
        composeRule.onNodeWithText("选择日期").assertDoesNotExist()
    }

    @Test
    fun aPhotoOpensInDetailThenFullScreenWithZoomAndLongPressSavesIt() {
        addPhotos("2026-08-03", 1)
        openTimeline()
        composeRule.waitUntil(10_000) { photos() > 0 }
        composeRule.onAllNodesWithContentDescription(title).onFirst().performClick()
        // The detail's polaroid, in a window of its own once that is laid out; a tap on its image
        // opens the full-size view in another.
        composeRule.waitUntil(10_000) { photos() == 2 }
        composeRule.onAllNodesWithContentDescription(title).onLast().performClick()
        composeRule.waitUntil(10_000) { photos() == 3 }
        val full = composeRule.onAllNodesWithContentDescription(title).onLast()
        assertPinchZooms(full)
        assertLongPressSavesScene(full, "保存到相册？")
    }
}
