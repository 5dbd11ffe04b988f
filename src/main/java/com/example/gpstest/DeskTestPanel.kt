/*
 * Draws the desk's hidden test panel and passes every user action out through callbacks; the panel
 * keeps no state of its own. DeskTestPanel turns a null status into a default
 * ForceRouteTaskStatus() and packs all arguments into a DeskTestPanelContentCall. That object then
 * runs DeskHomeScreenKt.runDeskTestPanelContent with the current composer. DeskTestPanelContent
 * draws a dimmed scrim with a scrolling card. The card shows the backend, the recording state, the
 * force-route status text from buildDeskTaskDetail, the last message and one button per callback.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The hidden test panel over the desk: recording, test mode, the force-latest task and the GPS
 * tools. It runs through its restart wrapper, whose status slot takes no null: an empty status
 * stands for none.
 */
@Composable
internal fun DeskTestPanel(
    backendBaseUrl: String,
    isTrackingEnabled: Boolean,
    forceRouteStatus: ForceRouteTaskStatus?,
    message: String,
    testModeEnabled: Boolean,
    scale: Float,
    onDismiss: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onToggleTestMode: () -> Unit,
    onForcePoint: () -> Unit,
    onRefreshForceRoute: () -> Unit,
    onRefreshInviteStatus: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The arguments are positional and must follow DeskTestPanelContentCall's constructor order.
    // The three trailing zeros fill its changed, changed1 and default fields. The returned
    // function is invoked at once with currentComposer and 0.
    DeskTestPanelContentCall(
        backendBaseUrl, isTrackingEnabled, forceRouteStatus ?: ForceRouteTaskStatus(), message, testModeEnabled, scale,
        onDismiss, onOpenGpsTools, onStartTracking, onStopTracking, onToggleTestMode, onForcePoint, onRefreshForceRoute, onRefreshInviteStatus,
        modifier, 0, 0, 0
    )(currentComposer, 0)
}

/**
 * Takes a non-null status. Whether the status block appears depends only on runId and status,
 * checked below.
 */
@Composable
internal fun DeskTestPanelContent(
    backendBaseUrl: String,
    isTrackingEnabled: Boolean,
    forceRouteStatus: ForceRouteTaskStatus,
    message: String,
    testModeEnabled: Boolean,
    scale: Float,
    onDismiss: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onToggleTestMode: () -> Unit,
    onForcePoint: () -> Unit,
    onRefreshForceRoute: () -> Unit,
    onRefreshInviteStatus: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The scrim takes the taps around the card and closes the panel.
    Box(modifier = modifier.background(Color.Black.copy(alpha = 0.45f)).clickable(onClick = onDismiss), contentAlignment = Alignment.Center) {
        // The card is 88% of the width. Its empty clickable, with no indication, swallows taps so
        // they never reach the scrim's onDismiss. remember keeps the interaction source across
        // recompositions. verticalScroll comes before padding, so the scaled padding scrolls with
        // the content, while the spacing between items stays a fixed 8 dp.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.88f)
                .background(Color(0xFFFFFCF6), RoundedCornerShape(14.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { }
                .verticalScroll(rememberScrollState())
                .padding(18.dp * scale),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("测试面板", color = Color(0xFF2F2521), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // A blank backendBaseUrl shows a "not set" label rather than an empty value.
            Text("后端：${backendBaseUrl.ifBlank { "未设置" }}", color = Color(0xFF6F5950), fontSize = 12.sp)
            Text(if (isTrackingEnabled) "记录：进行中" else "记录：未开启", color = Color(0xFF6F5950), fontSize = 12.sp)
            // The status block shows when runId > 0 or status is non-blank. Example: runId 0 with
            // a blank status shows nothing.
            if (forceRouteStatus.runId > 0 || forceRouteStatus.status.isNotBlank()) {
                // A blank title falls back to the force-point label. The null message limits the
                // text to status lines, and a triggeredAt of 0 or less leaves out the time line.
                Text(buildDeskTaskDetail(forceRouteStatus.title.ifBlank { "强制取点" }, forceRouteStatus.triggeredAt, forceRouteStatus, null), color = Color(0xFF6F5950), fontSize = 12.sp)
            }
            if (message.isNotBlank()) Text(message, color = Color(0xFF9A5B24), fontSize = 12.sp)
            // One button serves both actions: while tracking it calls onStopTracking, otherwise
            // onStartTracking, and its label follows the same flag.
            OutlinedButton(onClick = if (isTrackingEnabled) onStopTracking else onStartTracking, modifier = Modifier.fillMaxWidth()) {
                Text(if (isTrackingEnabled) "停止记录" else "开始记录")
            }
            OutlinedButton(onClick = onToggleTestMode, modifier = Modifier.fillMaxWidth()) { Text(if (testModeEnabled) "关闭测试模式" else "开启测试模式") }
            OutlinedButton(onClick = onForcePoint, modifier = Modifier.fillMaxWidth()) { Text("强制取点") }
            OutlinedButton(onClick = onRefreshForceRoute, modifier = Modifier.fillMaxWidth()) { Text("刷新任务状态") }
            OutlinedButton(onClick = onRefreshInviteStatus, modifier = Modifier.fillMaxWidth()) { Text("刷新邀请状态") }
            OutlinedButton(onClick = onOpenGpsTools, modifier = Modifier.fillMaxWidth()) { Text("GPS 工具") }
            // The close button calls the same onDismiss as a tap on the scrim.
            OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("关闭") }
        }
    }
}
