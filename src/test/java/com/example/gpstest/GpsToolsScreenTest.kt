package com.example.gpstest

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.gpstest.location.BackendConfigStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The GPS tools screen, opened from the configured home's dev chip. */
class GpsToolsScreenTest : AppTestSupport() {
    override fun beforeLaunch() {
        acceptPrivacy()
        signIn()
    }

    private fun tap(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    private fun saveAddress(typed: String) {
        composeRule.onNode(hasSetTextAction() and hasText("后端地址")).performScrollTo().performTextReplacement(typed)
        tap("保存后端地址")
    }

    private fun openGpsTools() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        openConfiguredHome()
        tapConfiguredPageTitle()
        composeRule.onNodeWithText("开发工具").performClick()
        waitForText("GPS 工具")
    }

    /**
     * Moves the clock on a second at a time until [text] shows: each answer of the screen's 5 s status
     * poll is looked at before the next poll, which moves the backend's run one step on, is sent.
     */
    private fun pollUntilShown(text: String) =
        advanceUntil { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsPointsAndEventsClearsDataAndSavesTheBackendAddress() {
        openGpsTools()
        waitForText("还没有收到定位点。")

        tap("开始记录")
        waitForText("正在记录")
        deliverFixes(fix(31.2304, 121.4737))
        waitForText("原始：31.23040, 121.47370")
        waitForText("BroadcastReceiver 收到位置更新广播。")

        tap("清空本地数据")
        waitForText("用户清空了本地测试数据。")
        waitForText("还没有收到定位点。")
        composeRule.onNodeWithText("BroadcastReceiver 收到位置更新广播。", substring = true).assertDoesNotExist()

        // Stored trimmed and without the trailing slash; blank clears it, and the screen says so.
        val other = backend.baseUrl.replace("127.0.0.1", "localhost")
        saveAddress(" $other/ ")
        // The shown address, not the field's text.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(other).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(other, BackendConfigStore.currentBaseUrl(app))
        saveAddress(" ")
        waitForText("还没有设置，所以手机目前只会本地记录，不会上报到电脑。")
        assertEquals("", BackendConfigStore.currentBaseUrl(app))
    }

    @Test
    fun forceRouteRunsForTheSignedInUsersPointsAndStops() {
        openGpsTools()
        tap("开始记录")
        waitForText("正在记录")
        // Two fixes a minute apart (the upload interval), both uploaded under the signed-in user.
        deliverFixes(fix(31.2304, 121.4737, System.currentTimeMillis() - 60_000))
        composeRule.waitUntil(10_000) { backend.state.locationPoints("user_13800138000").size == 1 }
        app.getSharedPreferences("gps_demo_prefs", 0).edit().putLong("points_last_upload_at", 0L).commit()
        deliverFixes(fix(31.2310, 121.4740))
        composeRule.waitUntil(10_000) { backend.state.locationPoints("user_13800138000").size == 2 }

        // The status poll moves the run on, and 立即刷新 finishes it.
        tap("跑一趟")
        waitForText("已触发强制抓取最近点")
        pollUntilShown("生成中 / 剧场生成")
        tap("立即刷新")
        waitForText("已完成 / 已完成 / 照片已生成。")

        tap("跑一趟")
        waitForText("运行中：强制取点")
        tap("停止任务")
        // A poll answered after the stop may show the run once more; the next one shows it stopped.
        pollUntilShown("已停止 / 已停止 / 任务已停止。")
        val task = api("GET", "/api/mobile/route-capture/status?user_id=user_13800138000").getJSONObject("status").getJSONObject("task")
        assertEquals("stopped", task.getString("status"))
    }
}
