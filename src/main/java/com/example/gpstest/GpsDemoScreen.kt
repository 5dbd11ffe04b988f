/*
 * Draws the GPS tools page as one scrolling column: tracking status and health, a backend address
 * field, force-route task controls, recent points, recent test events and the local action log.
 * Dashboard, status and health come in as parameters. The start, stop, clear, save and back
 * actions go back out as callbacks. The screen itself holds only the typed address, the
 * force-route status and message, and the observed action log. A LaunchedEffect keeps
 * pollForceRouteStatus working on the two force-route states, and the three force-route buttons
 * launch their calls on the screen's coroutine scope against the same states.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.RecordingEventLogStore
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.TrackingStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * GPS 工具页：记录状态与健康、后端地址、强制取点、最近定位点、测试事件和记录动作。
 */
@Composable
fun GpsDemoScreen(
    dashboard: DashboardSnapshot,
    trackingStatus: TrackingStatus,
    recordingHealth: RecordingHealth,
    backendBaseUrl: String,
    onSaveBackendBaseUrl: (String) -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onClearLocalData: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Force route calls go under the same user as the recorded points.
    val userId = TrackingController.currentUserId(context)
    // The scope is tied to this composition, so force-route calls still running are cancelled when
    // the page leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // Seeded once from the saved address, because remember has no key here; a later change to
    // backendBaseUrl does not overwrite what the user has typed.
    val backendInput = remember { mutableStateOf(backendBaseUrl) }
    // Null means no status has been stored yet; the poll, refresh, stop and force calls all
    // receive this same state.
    val forceRouteStatus = remember { mutableStateOf<ForceRouteTaskStatus?>(null) }
    val forceRouteMessage = remember { mutableStateOf("") }
    // The flow is remembered so it is not re-created on each recomposition. The stored log is read
    // synchronously as the initial value, so the first frame already shows the saved lines instead
    // of waiting for the first emission.
    val recordingLog by remember { RecordingEventLogStore.observe(context) }
        .collectAsState(initial = RecordingEventLogStore.current(context))

    // The poll keeps the address it started with, so each saved address restarts it.
    LaunchedEffect(backendBaseUrl) {
        // This runs until the effect is cancelled by a new address or by the screen leaving the
        // composition.
        pollForceRouteStatus(backendBaseUrl, userId, forceRouteStatus, forceRouteMessage)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack, content = `ComposableSingletons$MainActivityKt`.lambda_46 as @Composable RowScope.() -> Unit)
            Text("GPS 工具", color = Color(0xFF6F5048), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        SectionTitle("记录状态")
        // The tracking state appears in the label only while recording is enabled; the message
        // fills the value line in both cases.
        ItemRow(
            label = if (trackingStatus.enabled) "正在记录（${trackingStatus.state}）" else "未在记录",
            value = trackingStatus.message
        )
        ItemRow(label = recordingHealth.title, value = "${recordingHealth.detail} 距上一条定位：${recordingHealth.gapLabel}")
        // Missing timestamps show as a dash, e.g. with no saved point yet the value starts with
        // 最近保存：-.
        ItemRow(
            label = "定位点 ${dashboard.pointCount} 条 · ${dashboard.deliveryState}",
            value = "最近保存：${dashboard.latestSavedPointAt?.let(::formatTime) ?: "-"} | 最近广播：${dashboard.latestReceiverAt?.let(::formatTime) ?: "-"}"
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(onClick = onStartTracking, content = `ComposableSingletons$MainActivityKt`.lambda_47 as @Composable RowScope.() -> Unit)
            OutlinedButton(onClick = onStopTracking, content = `ComposableSingletons$MainActivityKt`.lambda_50 as @Composable RowScope.() -> Unit)
        }
        // The action log is local test data too, so it is cleared with the points and events.
        OutlinedButton(onClick = {
            RecordingEventLogStore.clear(context)
            onClearLocalData()
        }, content = `ComposableSingletons$MainActivityKt`.lambda_51 as @Composable RowScope.() -> Unit)

        SectionTitle("后端地址")
        GpsDemoScreenBackendField(backendBaseUrl, backendInput, onSaveBackendBaseUrl)

        SectionTitle("强制取点")
        // Each tap launches its own coroutine and does not wait for earlier ones. Two quick taps
        // therefore start two concurrent calls that write the same message and status states.
        ForceRouteDevCardContent(
            forceRouteStatus = forceRouteStatus.value,
            backendBaseUrl = backendBaseUrl,
            forceRouteMessage = forceRouteMessage.value,
            onStopTask = { coroutineScope.launch { stopForceRouteTask(backendBaseUrl, userId, forceRouteMessage, forceRouteStatus) } },
            onForceLatest = { coroutineScope.launch { forceLatestFromDemo(backendBaseUrl, userId, forceRouteMessage, forceRouteStatus) } },
            onRefreshStatus = { coroutineScope.launch { refreshForceRouteStatus(backendBaseUrl, forceRouteMessage, forceRouteStatus, userId) } }
        )

        SectionTitle("最近定位点")
        GpsPointsContent(dashboard)

        SectionTitle("测试事件")
        RecentEventsContent(dashboard)

        SectionTitle("记录动作")
        // An empty log shows a placeholder line instead of leaving the section blank.
        if (recordingLog.isEmpty()) {
            EmptyText("还没有记录动作。")
        } else {
            recordingLog.forEach { line -> Text(line, color = Color(0xFF3E3430), fontSize = 13.sp) }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = Color(0xFF6F5048), fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/** One label/value row. */
@Composable
fun ItemRow(label: String, value: String) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, color = Color(0xFF8A7268), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(value, color = Color(0xFF3E3430), fontSize = 14.sp)
    }
}

@Composable
fun EmptyText(text: String) {
    Text(text, color = Color(0xFF9A8A80), fontSize = 14.sp)
}

/**
 * A new formatter on each call, since SimpleDateFormat is not thread-safe.
 */
fun formatTime(timeMs: Long): String {
    // Month-day and 24-hour time with no year, in the device's default locale and time zone.
    return SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timeMs))
}

/**
 * Locale.US keeps a dot as the decimal separator whatever the device language; e.g.
 * 3.14159.format(2) gives 3.14.
 */
fun Double.format(digits: Int): String = String.format(Locale.US, "%.${digits}f", this)

/**
 * The float is widened to Double first, so the float's exact binary value is what gets rounded.
 */
fun Float.format(digits: Int): String = toDouble().format(digits)
