/*
 * Drives the backend-configured pages through MainActivity, starting from a signed-in session. The
 * tests cover the recording button's full start and stop cycle, the date picker, stepping through
 * the stories, the footer hotspots, and the developer refresh falling back on failure. The
 * recording state is checked in three places: TrackingStatusStore, the updates PendingIntent, and
 * the posted notifications.
 */
package com.example.gpstest

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import coil.imageLoader
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.LocationUpdatesReceiver
import com.example.gpstest.location.TrackingStatusStore
import com.tortelio.limiworld.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The backend-configured pages (home, today companion, role story, chat), configs from the backend replacement. */
class ConfiguredPagesTest : AppTestSupport() {
    /**
     * Overriding beforeLaunch replaces the default, so privacy acceptance must be repeated here
     * before signing in.
     */
    override fun beforeLaunch() {
        acceptPrivacy()
        signIn()
    }

    /**
     * onNodeWithText fails unless exactly one node has this full text.
     */
    private fun tap(text: String) = composeRule.onNodeWithText(text).performClick()

    private fun gone(text: String) = composeRule.onNodeWithText(text).assertDoesNotExist()

    /** Taps the footer at [xFraction] of its width: the story hotspot is on the left, the chat one on the right. */
    private fun tapFooter(xFraction: Float) = composeRule.onRoot().performTouchInput {
        // Clicks 40dp above the bottom edge. For example, 0.25 on the 411dp-wide screen lands
        // about 103dp from the left.
        click(Offset(width * xFraction, height - 40.dp.toPx()))
    }

    /**
     * FLAG_NO_CREATE returns the registered intent, or null if there is none, and never creates
     * one. This lets the test see whether recording is on without registering an intent itself.
     */
    private fun updatesPendingIntent() = PendingIntent.getBroadcast(
        app, 0, Intent(app, LocationUpdatesReceiver::class.java).setAction("com.example.gpstest.location.UPDATE"),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
    )

    /**
     * Only the notifications currently posted; a cancelled one is not listed.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun homeDrawsItsConfigAndTheRecordButtonAsksThenStartsAndStopsRecording() {
        // Granting both permissions up front means no system dialog appears, and the notification
        // permission gate lets posting go through.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        openConfiguredHome()
        listOf("出门走走吧，我会把看到的风景拍给你。", "发来了一张照片\n刚刚", "路边的树开花了。", "今天也要\n好好吃饭。")
            .forEach { composeRule.onNodeWithText(it).assertIsDisplayed() }
        // The background is the config's image, resolved against the backend address.
        composeRule.waitUntil(10_000) { app.imageLoader.memoryCache!!.keys.any { it.key == "${backend.baseUrl}/static/bg.png" } }

        tap("开启今日同行")
        // Cancelling the confirmation must leave recording off.
        tap("取消")
        assertFalse(TrackingStatusStore.current(app).enabled)
        tap("开启今日同行")
        waitForText("要开始记录了吗？")
        tap("开始记录")
        waitForText("今日同行开启中")
        // Starting recording sets the enabled flag, registers the updates intent, and posts
        // exactly one notification with the default title.
        assertTrue(TrackingStatusStore.current(app).enabled)
        assertNotNull(updatesPendingIntent())
        assertEquals(app.getString(R.string.tracking_notification_title), notifications().single().extras.getString(Notification.EXTRA_TITLE))

        tap("今日同行开启中")
        // 继续记录 dismisses the dialog and leaves recording running.
        tap("继续记录")
        assertTrue(TrackingStatusStore.current(app).enabled)
        tap("今日同行开启中")
        tap("停止记录")
        waitForText("开启今日同行")
        // Stopping clears all three: the enabled flag, the updates intent, and the notification.
        assertFalse(TrackingStatusStore.current(app).enabled)
        assertNull(updatesPendingIntent())
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun todayCompanionPageLoadsThePickedDateAndPreviewsACard() {
        openConfiguredHome()
        tap("今天的同行")
        val today = toDateKey(Calendar.getInstance())
        waitForText("$today 早上")
        tap(toDisplayDateLabel(today))
        tap("上个月")
        tap("15")
        tap("确定")
        // This is the day the picker lands on: the 15th of the previous month. For example, from
        // 2026-03-31 it gives 2026-02-15.
        val picked = toDateKey(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) })
        waitForText("$picked 下午")
        composeRule.onNodeWithText(toDisplayDateLabel(picked)).assertIsDisplayed()
        // Picking a date replaces the entries that were listed, rather than adding to them.
        gone("$today 早上")

        tap("午后")
        waitForText("下午在咖啡店坐了一会儿，窗外有只猫。")
        // 关闭 closes the card preview opened from the 午后 entry.
        tap("关闭")
        gone("下午在咖啡店坐了一会儿，窗外有只猫。")
    }

    @Test
    fun roleStoryPageStepsThroughTheStoriesInOrderAndStopsAtBothEnds() {
        openConfiguredHome()
        tap("路边的树开花了。")
        // The backend lists them out of order; the page goes by their order numbers.
        val stories = listOf("第一站：街角的面包店，香味飘了一整条街。", "第二站：公园的长椅，我在那里等你。", "第三站：回家的公交车，窗外的灯一盏盏亮起来。")
        waitForText(stories[0])
        // The first story has no back button, and below, the last story has no forward button.
        gone("上一页")
        tap("下一页")
        composeRule.onNodeWithText(stories[1]).assertIsDisplayed()
        tap("下一页")
        composeRule.onNodeWithText(stories[2]).assertIsDisplayed()
        gone("下一页")
        tap("上一页")
        tap("上一页")
        composeRule.onNodeWithText(stories[0]).assertIsDisplayed()
        gone("上一页")
    }

    @Test
    fun footerHotspotsOpenTheStoryAndChatPages() {
        openConfiguredHome()
        // 0.25 hits the left story hotspot, and 0.75 hits the right chat one.
        tapFooter(0.25f)
        waitForText("第一站：街角的面包店，香味飘了一整条街。")
        tapFooter(0.75f)
        waitForText("你今天去哪里了？")
        // The preset conversation, in order, under the role's name.
        val tops = listOf("LIMI", "你今天去哪里了？", "去公园散步了。", "下次带上我吧。")
            .map { composeRule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Equal lists mean the tops rise strictly in that order: the role name first, then the
        // messages in sequence.
        assertEquals(tops.sorted(), tops)
        tapFooter(0.25f)
        waitForText("第一站：街角的面包店，香味飘了一整条街。")
    }

    @Test
    fun devChipsRefreshTheConfigsAndOpenTheGpsTools() {
        openConfiguredHome()
        // The dev chips stay hidden until the title area is tapped.
        gone("刷新配置")
        tapConfiguredPageTitle()
        waitForText("home · 后端配置 · v1")
        // A path the backend has no page for: the refresh leaves the fallback, which says why.
        BackendConfigStore.updateBaseUrl(app, "${backend.baseUrl}/gone")
        tap("刷新配置")
        waitForText("home · 本地兜底 · v1")
        composeRule.onNodeWithText("后端返回异常：HTTP 404").assertIsDisplayed()
        tap("开发工具")
        // 开发工具 opens the GPS tools page.
        waitForText("GPS 工具")
    }
}
