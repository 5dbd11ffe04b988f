package com.example.gpstest

import android.Manifest
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.example.gpstest.location.TrackingStatusStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The desk home's jobs from MainActivity, signed in as the seeded 13800138000 (100 points): today's
 * record with TA and its plan, the role switcher in the header, and the desk's photos.
 */
class DeskHomeTest : AppTestSupport() {
    private lateinit var auth: AuthState
    private val title = "LIMI 来到了照片里"

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
    }

    private fun tapInDialog(text: String) = composeRule.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    private fun recording() = TrackingStatusStore.current(app).enabled

    private fun plan() = api("GET", "/api/mobile/today-record-plan", token = auth.token)

    /**
     * The record button: [label] is what it reads. The dialog it opens shows the defaults until the
     * desk has the backend's plan, so this waits until it has.
     */
    private fun tapRecordButton(label: String) {
        waitForText(label)
        composeRule.onNodeWithText(label).performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("正在读取今日额度...").fetchSemanticsNodes().isEmpty() }
    }

    /** Starts today's record with the plan's default target, as the user does with the permission granted. */
    private fun startRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        tapRecordButton("开启同行")
        tapInDialog("开始同行")
        waitForText("同行中")
    }

    @Test
    fun startingTodaysRecordSavesThePlanAtTheChosenTargetAndRecords() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        tapRecordButton("开启同行")
        composeRule.onNodeWithText("开启今日同行").assertExists()
        // Three photos by default, one of them free: (3 - 1) × 2 points.
        composeRule.onNodeWithText("4 点数").assertExists()
        composeRule.onNodeWithText("+1").performClick()
        composeRule.onNodeWithText("6 点数").assertExists()
        composeRule.onNodeWithText("+1").performClick()
        composeRule.onNodeWithText("-1").performClick()
        tapInDialog("开始同行")
        waitForText("同行中")
        // The label follows the backend's plan, which a reload may bring before the engine starts.
        composeRule.waitUntil(10_000) { recording() }
        assertEquals(4, plan().getInt("target_photo_count"))
        assertEquals(94, plan().getInt("available_points"))
    }

    @Test
    fun withTooFewPointsTheShortageNoticeOffersWhatThePointsAllow() {
        auth = signIn("13900139000")
        composeRule.activityRule.scenario.recreate()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tapRecordButton("开启同行")
        // No points: the target starts at what they allow (the free photo), one more costs 2.
        waitForText("0 点数")
        composeRule.onNodeWithText("+1").performClick()
        tapInDialog("开始同行")
        waitForText("点数不足")
        assertFalse(recording())
        assertFalse(plan().getBoolean("plan_exists"))
        composeRule.onNodeWithText("按可用点数开始").performClick()
        waitForText("同行中")
        assertEquals(1, plan().getInt("target_photo_count"))
    }

    @Test
    fun withThePermissionDeniedTheDeniedMessageShows() {
        tapRecordButton("开启同行")
        composeRule.onNodeWithText("需要定位权限").assertExists()
        composeRule.onNodeWithText("去授权").performClick()
        composeRule.waitForIdle()
        val request = shadowOf(composeRule.activity).lastRequestedPermission
        @Suppress("DEPRECATION")
        composeRule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        waitForText("没有定位权限，无法开启同行")
        composeRule.onNodeWithText("开启今日同行").assertDoesNotExist()
    }

    @Test
    fun stoppingThePlanThenResumingIt() {
        startRecording()
        composeRule.onNodeWithText("同行中").performClick()
        tapInDialog("停止今日记录")
        composeRule.onNodeWithText("停止今日计划？").assertExists()
        tapInDialog("停止计划")
        waitForText("继续同行")
        composeRule.waitUntil(10_000) { !recording() }
        assertTrue(plan().getBoolean("record_stopped"))
        composeRule.onNodeWithText("继续同行").performClick()
        tapInDialog("继续同行")
        waitForText("同行中")
        composeRule.waitUntil(10_000) { recording() }
        assertTrue(plan().getBoolean("record_active"))
    }

    @Test
    fun stoppingTheRecordFromTheTestPanel() {
        startRecording()
        openTestPanel()
        // The panel reads the engine's tracking state, which the recording start has just written.
        waitForText("停止记录")
        composeRule.onNodeWithText("停止记录").performScrollTo().performClick()
        composeRule.onNodeWithText("要停止同行吗？").assertExists()
        tapInDialog("停止记录")
        waitForText("继续同行")
        composeRule.waitUntil(10_000) { !recording() }
        assertTrue(plan().getBoolean("record_stopped"))
    }

    @Test
    fun theHeaderSwitchesTheActiveRole() {
        waitForText("LIMI")
        // A second role made elsewhere is active on the backend; the switcher reads the roles again,
        // and that list is answered late: after the answer to a pick made at once (2 s when none comes first).
        api("POST", "/api/mobile/user-roles", JSONObject().put("user_id", auth.userId).put("display_name", "小满"))
        val picked = CountDownLatch(1)
        val listed = CountDownLatch(1)
        backend.beforeReply = {
            if (it == "POST /api/mobile/user-roles/active") picked.countDown()
            if (it == "GET /api/mobile/user-roles") {
                picked.await(2, TimeUnit.SECONDS)
                Thread.sleep(300)
                listed.countDown()
            }
        }
        composeRule.onAllNodesWithContentDescription("LIMI").onFirst().performClick()
        composeRule.onNodeWithText("切换角色").assertExists()
        tapInDialog("LIMI")
        assertTrue(listed.await(5, TimeUnit.SECONDS))
        fun roles() = api("GET", "/api/mobile/user-roles?user_id=${auth.userId}")
        composeRule.waitUntil(10_000) {
            roles().getJSONObject("active_role").getString("display_name") == "LIMI" &&
                composeRule.onAllNodesWithText("小满").fetchSemanticsNodes().isEmpty()
        }
        // The pick stands once every answer has landed.
        Thread.sleep(500)
        composeRule.waitForIdle()
        composeRule.onNodeWithText("小满").assertDoesNotExist()
        assertEquals(2, roles().getJSONArray("items").length())
    }

    @Test
    fun deskPhotosOpenEnlargedThenFullScreenWithZoomAndLongPressSavesOne() {
        repeat(2) { addScenePhoto(auth.userId) }
        composeRule.activityRule.scenario.recreate()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithContentDescription(title).fetchSemanticsNodes().size == 2 }
        composeRule.onAllNodesWithContentDescription(title).onFirst().performClick()
        // Enlarged, the pager under it steps to the other photo.
        waitForText("1 / 2")
        composeRule.onNodeWithText("下一张").performClick()
        waitForText("2 / 2")
        // A swipe across the pager goes back.
        composeRule.onNodeWithText("2 / 2").performTouchInput { swipe(center, center.copy(x = center.x + 500f)) }
        waitForText("1 / 2")
        fun widest() = composeRule.onAllNodesWithContentDescription(title).fetchSemanticsNodes().maxBy { it.boundsInRoot.width }
        composeRule.onNode(SemanticsMatcher("the enlarged photo") { it.id == widest().id }).performClick()
        composeRule.waitForIdle()
        val full = composeRule.onNode(SemanticsMatcher("the full image") { it.id == widest().id })
        assertPinchZooms(full)
        assertLongPressSavesScene(full, "把这张照片保存到相册？")
    }
}
