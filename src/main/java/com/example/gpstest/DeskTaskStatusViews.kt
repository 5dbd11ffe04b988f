package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The task lamp: red for an unread error, green while a task runs, grey otherwise. Its
 * description says the same for screen readers.
 */
@Composable
internal fun DeskTrackingStatusLamp(modifier: Modifier = Modifier, isBusy: Boolean, isError: Boolean, scale: Float, onClick: () -> Unit) {
    val color = when {
        isError -> Color(0xFFE5484D)
        isBusy -> Color(0xFF3DBE6A)
        else -> Color(0xFFB9AFA6)
    }
    val description = when {
        isError -> "任务状态：异常"
        isBusy -> "任务状态：进行中"
        else -> "任务状态"
    }
    Box(
        modifier = modifier.size(30.dp * scale).clip(CircleShape).background(Color.White.copy(alpha = 0.8f)).clickable(onClick = onClick).semantics { contentDescription = description },
        contentAlignment = Alignment.Center
    ) {
        Box(modifier = Modifier.size(12.dp * scale).background(color, CircleShape))
    }
}

/**
 * The force-latest task in test mode: its title, state and step, the last message, and buttons to
 * refresh it or hide it. Nothing shows without a status or a message.
 */
@Composable
internal fun ForceRouteStatusBar(status: ForceRouteTaskStatus?, message: String, scale: Float, onDismiss: () -> Unit, onRefresh: () -> Unit, modifier: Modifier = Modifier) {
    if (status == null && message.isBlank()) return
    Row(
        modifier = modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.9f), RoundedCornerShape(10.dp)).padding(start = 12.dp * scale, top = 4.dp * scale, bottom = 4.dp * scale),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            if (status != null) {
                val title = listOf(status.title, status.statusLabel.ifBlank { status.status }, status.stepLabel).filter { it.isNotBlank() }.joinToString(" · ")
                Text(title.ifBlank { "强制取点" }, color = Color(0xFF2F2521), fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (message.isNotBlank()) Text(message, color = Color(0xFF6F5950), fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        TextButton(onClick = onRefresh) { Text("刷新") }
        TextButton(onClick = onDismiss) { Text("隐藏") }
    }
}

/**
 * Opens the event map; shown only while the backend turns the map on.
 */
@Composable
internal fun DeskEventMapButton(modifier: Modifier = Modifier, scale: Float, onClick: () -> Unit) {
    Box(
        modifier = modifier.size(34.dp * scale).clip(CircleShape).background(Color.White.copy(alpha = 0.88f)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text("地图", color = Color(0xFF5A3A30), fontSize = (10 * scale).sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The small tab at the desk's edge that opens the experimental home.
 */
@Composable
internal fun ExperimentalHomeHandle(modifier: Modifier = Modifier, label: String, onOpen: () -> Unit) {
    Text(
        text = label,
        modifier = modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF6D64FF).copy(alpha = 0.85f)).clickable(onClick = onOpen).padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * An invisible spot that opens the test panel after a five-second hold.
 */
@Composable
internal fun HiddenTestPanelHotspot(modifier: Modifier = Modifier, onOpen: () -> Unit) {
    // Each recomposition of the desk hands in a new onOpen; the hold must not restart with it.
    val currentOnOpen = rememberUpdatedState(onOpen)
    Box(modifier = modifier.size(56.dp).testTag("HiddenTestPanelHotspot").pointerInput(Unit) { HiddenTestPanelHotspotPointerHandler { currentOnOpen.value() }(this) })
}

/**
 * The task-status dialog's body, run by its restart wrapper TaskStatusDialogCall: the detail of
 * the last task (description). The wrapper's other slots are not drawn by this dialog.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
internal fun deskTaskStatusDialogBody(
    title: String, subtitle: String, path: String, label: String, name: String, description: String, items: List<String>, enabled: Boolean,
    selected: Boolean, dimensions: Pair<Int, Int>?, showBadge: Boolean, badge: String, alpha: Float, onClick: () -> Unit, onLongClick: () -> Unit,
    onDelete: () -> Unit, onEdit: () -> Unit, onShare: () -> Unit, onDismiss: () -> Unit, onSelect: (Int) -> Unit, onChange: (Int) -> Unit,
    onPick: (Int) -> Unit, onRetry: () -> Unit, changed: Int, changed1: Int, default: Int, composer: Composer, force: Int
) {
    val content: @Composable () -> Unit = { Text(description) }
    (content as (Composer, Int) -> Unit)(composer, force)
}
