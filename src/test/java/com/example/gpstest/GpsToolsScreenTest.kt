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

    @Test
    fun listsPointsAndEventsClearsDataAndSavesTheBackendAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        openConfiguredHome()
        tapConfiguredPageTitle()
        composeRule.onNodeWithText("开发工具").performClick()
        waitForText("GPS 工具")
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
}
