/*
 * Runs MainActivity's first launch with no privacy consent stored. The notice must show, and each
 * of its two links must start a view intent for a page on the test backend. Accepting must lead to
 * phone sign-in and still hold after a recreate. Declining must finish the activity without
 * recording acceptance.
 */
package com.example.gpstest

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** First launch: nothing accepted yet. */
class LaunchPrivacyTest : AppTestSupport() {
    /**
     * Left empty so that no consent or sign-in is stored before the activity starts, which is what
     * brings up the notice.
     */
    override fun beforeLaunch() {}

    @Test
    fun noticeShowsOnFirstLaunchLinksOpenTheirPagesAndAcceptIsRemembered() {
        composeRule.onNodeWithText("隐私政策提示").assertExists()
        for ((link, page) in listOf("查看《用户协议》" to "/terms.html", "查看《隐私政策》" to "/privacy.html")) {
            composeRule.onNodeWithText(link).performClick()
            val opened = shadowOf(composeRule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(backend.baseUrl + page, opened.dataString)
            // Each page is fetched for real and must name its own document, e.g. "查看《用户协议》" is
            // trimmed to "用户协议".
            assertTrue(URL(opened.dataString).readText().contains(link.removePrefix("查看《").removeSuffix("》")))
        }
        composeRule.onNodeWithText("同意并继续").performClick()
        composeRule.onNodeWithText("手机号登录").assertExists()
        composeRule.activityRule.scenario.recreate()
        composeRule.onNodeWithText("手机号登录").assertExists()
        composeRule.onNodeWithText("隐私政策提示").assertDoesNotExist()
    }

    @Test
    fun declineLeavesTheApp() {
        // Captured before the tap, because declining finishes this activity.
        val activity = composeRule.activity
        composeRule.onNodeWithText("不同意").performClick()
        assertTrue(activity.isFinishing)
        assertFalse(LaunchPrivacyConsentStore.hasAccepted(app))
    }
}
