package com.example.gpstest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.data.GpsDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Holds the desk's hidden spot for five seconds, which opens the test panel. */
internal fun AppTestSupport.openTestPanel() {
    val hotspot = composeRule.onNodeWithTag("HiddenTestPanelHotspot")
    hotspot.performTouchInput { down(center) }
    composeRule.mainClock.advanceTimeBy(5_100)
    hotspot.performTouchInput { up() }
    composeRule.onNodeWithText("测试面板").assertExists()
}

/**
 * The desk's invites from MainActivity, signed in as the seeded 13800138000 (100 points; an invite
 * by the latest point costs 2, one by photo 3), with the location permission granted.
 */
class DeskInviteTest : AppTestSupport() {
    private lateinit var auth: AuthState
    private val photoTitle = "LIMI 来到了照片里"

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun shown(description: String, substring: Boolean = true) =
        composeRule.onAllNodesWithContentDescription(description, substring = substring).fetchSemanticsNodes().isNotEmpty()

    private fun available() = api("GET", "/api/mobile/points", token = auth.token).getJSONObject("account").getInt("available")

    /**
     * The invite button, then the kind of invite in its dialog, once the desk has loaded the point
     * rules (found among the composition's slots, as [root] is), which decide whether it asks first.
     */
    private fun invite(kind: String) {
        fun Any.field(name: String): Any = generateSequence<Class<*>>(javaClass) { it.superclass }
            .firstNotNullOf { type -> type.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }.get(this)
        val view = composeRule.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val slots = view.field("composition").field("original").field("slotTable").field("slots") as Array<*>
        composeRule.waitUntil(10_000) { slots.any { ((it as? MutableState<*>)?.value as? PointSummary)?.behaviors?.isNotEmpty() == true } }
        composeRule.onNodeWithText("邀请").performClick()
        composeRule.onNodeWithText(kind).performClick()
    }

    /** A photo invite as far as its source dialog, through the price confirmation. */
    private fun chooseSource(source: String) {
        invite("照片邀请")
        waitForText("邀请成功出图将消耗3（5）点，任务失败不消耗点数。当前可用 100 点。")
        composeRule.onNodeWithText("确认使用").performClick()
        composeRule.onNodeWithText(source).performClick()
        composeRule.waitForIdle()
    }

    /** Answers the activity's picture request of [action] with [result], as the picker or camera would. */
    private fun answer(action: String, result: Intent) {
        val activity = shadowOf(composeRule.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    private fun picked(bytes: (File) -> Unit): Intent {
        val file = File(app.cacheDir, "pick${System.nanoTime()}.png").also(bytes)
        return Intent().setData(Uri.fromFile(file))
    }

    private fun bitmap() = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)

    @Test
    fun inviteByTheLatestPointUploadsThePointsAndShowsTheResultPhoto() {
        TrackingController.start(app)
        composeRule.waitForIdle()
        deliverFixes(fix(31.2304, 121.4737, System.currentTimeMillis() - 60_000), fix(31.2310, 121.4740))
        // The receiver stores both and sends the first at once (uploads are a minute apart); the invite sends the other.
        val dao = GpsDatabase.getInstance(app).locationDao()
        composeRule.waitUntil(10_000) {
            runBlocking { dao.listLocationPointsAfter(auth.userId, 0L).size } == 2 && backend.state.locationPoints(auth.userId).size == 1
        }
        invite("强制点位")
        waitForText("当前点位邀请成功出图将消耗2点，任务失败不消耗点数。当前可用 100 点。")
        composeRule.onNodeWithText("确认使用").performClick()
        // The lamp follows the task: green while it runs, grey again once its photo is on the desk.
        advanceUntil { shown("任务状态：进行中") }
        advanceUntil { shown("LIMI 来到了你身边") }
        advanceUntil { shown("任务状态", substring = false) }
        assertEquals(98, available())
        // The photo stands where the last uploaded fix was.
        val photo = api("GET", "/api/mobile/desk-photos?user_id=${auth.userId}").getJSONArray("items").getJSONObject(0)
        assertEquals(31.2310, photo.getDouble("latitude"), 1e-6)
    }

    @Test
    fun failedInviteShowsTheServersMessageInTheTaskStatusDialogWhichClearsTheMark() {
        // No point has been recorded yet: the backend refuses, and the lamp turns red.
        invite("强制点位")
        composeRule.onNodeWithText("确认使用").performClick()
        advanceUntil { shown("任务状态：异常") }
        composeRule.onNodeWithContentDescription("任务状态：异常").performClick()
        composeRule.onNodeWithText("记录异常").assertExists()
        composeRule.onNode(hasText("还没有上传定位点，无法强制取点。请先开启同行记录位置。", substring = true) and hasAnyAncestor(isDialog()))
            .assertExists()
        composeRule.onNodeWithText("OK").performClick()
        composeRule.onNodeWithContentDescription("任务状态").assertExists()
        assertEquals(100, available())
    }

    @Test
    fun photoInviteFromTheGalleryShowsTheResultPhoto() {
        chooseSource("手动选择")
        answer(Intent.ACTION_GET_CONTENT, picked { file -> file.outputStream().use { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) } })
        advanceUntil { shown("LIMI 来到了照片里") }
        assertEquals(97, available())
    }

    @Test
    fun photoInviteFromTheCameraShowsTheResultPhoto() {
        chooseSource("拍照")
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", bitmap()))
        advanceUntil { shown("LIMI 来到了照片里") }
    }

    @Test
    fun anEmptyPictureIsRefusedBeforeAnyUpload() {
        chooseSource("手动选择")
        answer(Intent.ACTION_GET_CONTENT, picked { it.writeBytes(ByteArray(0)) })
        composeRule.waitForIdle()
        // The message shows in the hidden test panel; nothing reached the backend.
        openTestPanel()
        waitForText("没有读取到照片内容，请重新选择")
        composeRule.onNodeWithContentDescription("任务状态").assertExists()
        assertEquals(100, available())
    }

    @Test
    fun testPanelOpensAfterTheHoldAndItsTestModeTasksAreNotCharged() {
        // Two points recorded elsewhere, and three photos on the desk, none of them over the panel's spot.
        val now = System.currentTimeMillis()
        val points = JSONArray(listOf(now - 60_000, now).map { JSONObject().put("latitude", 31.23).put("longitude", 121.47).put("captured_at", it) })
        api("POST", "/api/mobile/location-points", JSONObject().put("user_id", auth.userId).put("points", points))
        repeat(3) { addScenePhoto(auth.userId) }
        composeRule.activityRule.scenario.recreate()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithContentDescription(photoTitle).fetchSemanticsNodes().size == 3 }
        openTestPanel()
        composeRule.onNodeWithText("开启测试模式").performScrollTo().performClick()
        waitForText("测试模式已开启：邀请、强制取点、自动剧场不计入今日次数")
        composeRule.onNodeWithText("关闭测试模式").assertExists()
        // In test mode the invite by the latest point asks no price; the status bar follows it.
        composeRule.onNodeWithText("强制取点").performScrollTo().performClick()
        composeRule.onNodeWithText("确认使用").assertDoesNotExist()
        composeRule.onNodeWithText("关闭").performScrollTo().performClick()
        advanceUntil { composeRule.onAllNodesWithText("强制取点 · 已完成", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(100, available())
        // Once the task's photo has joined them, a tap on a photo still enlarges it.
        advanceUntil { composeRule.onAllNodesWithContentDescription("LIMI 来到了", substring = true).fetchSemanticsNodes().size == 4 }
        composeRule.onAllNodesWithContentDescription(photoTitle).onFirst().performClick()
        waitForText(" / 4")
    }
}
