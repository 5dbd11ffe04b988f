package com.example.gpstest

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test

/** The sign-in gates, from the login card on. */
class RootGatesTest : AppTestSupport() {
    private fun field(label: String) = composeRule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun phoneCodeSignIn() {
        val send = composeRule.onNodeWithText("获取验证码")
        send.assertIsNotEnabled()
        field("手机号").performTextInput("1380013")
        send.assertIsNotEnabled()
        field("手机号").performTextInput("8000")
        // Without consent the tap asks for it first; agreeing sends the code.
        send.performClick()
        composeRule.onNodeWithText("同意并获取").performClick()
        waitForText("验证码已发送。")
        // While it counts down the screen is never idle for long, and a wait for idle moves the clock
        // on until it is: the test moves the clock itself, a second and then the frames that show 59.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithText("60秒后重发").assertIsNotEnabled()
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.mainClock.advanceTimeUntil(100) { composeRule.onAllNodesWithText("59秒后重发").fetchSemanticsNodes().isNotEmpty() }
        composeRule.mainClock.autoAdvance = true
        field("验证码").performTextInput("000000")
        composeRule.onNodeWithText("登录").performClick()
        waitForText("HTTP 400: 验证码错误或已过期。")
        field("验证码").performTextReplacement(backend.state.sentCode("13800138000")!!)
        composeRule.onNodeWithText("登录").performClick()
        composeRule.waitUntil(10_000) { AuthSessionStore.load(app).userId == "user_13800138000" }
        // The root then leaves the login card for the pages.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("手机号登录").fetchSemanticsNodes().isEmpty() }
        assertTrue(AuthSessionStore.load(app).isLoggedIn)
    }

    @Test
    fun reviewAccountLogsInWithItsFixedCodeWithoutSendingOne() {
        field("手机号").performTextInput("review@account.example")
        composeRule.onNodeWithText("获取验证码").assertIsNotEnabled()
        field("验证码").performTextInput("123456")
        composeRule.onNode(isToggleable()).performClick()
        composeRule.onNodeWithText("登录").performClick()
        composeRule.waitUntil(10_000) { AuthSessionStore.load(app).userId == "review_user" }
    }

    @Test
    fun newAccountAcceptsTheAgreementAndPassesTheInviteGate() {
        signIn("13700137000")
        // The launch's session check is answered from before the acceptance and arrives after it.
        val meHeld = CountDownLatch(1)
        backend.beforeReply = { if (it == "GET /api/auth/me") meHeld.await(10, TimeUnit.SECONDS) }
        composeRule.activityRule.scenario.recreate()
        waitForText("用户授权与风险提示")
        composeRule.onNodeWithText("同意并继续").assertIsNotEnabled()
        composeRule.onNode(isToggleable()).performClick()
        composeRule.onNodeWithText("同意并继续").performClick()
        waitForText("邀请码验证")
        meHeld.countDown()
        field("邀请码").performTextInput("nope")
        composeRule.onNodeWithText("验证并继续").performClick()
        waitForText("邀请码无效。")
        field("邀请码").performTextReplacement("limi2026")
        composeRule.onNodeWithText("验证并继续").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("邀请码验证").fetchSemanticsNodes().isEmpty() }
        assertTrue(AuthSessionStore.load(app).hasAcceptedUserAgreement)
    }
}
