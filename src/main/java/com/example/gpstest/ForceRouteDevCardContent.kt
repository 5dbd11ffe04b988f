/*
 * Shows the backend force-route task card: a status line, an optional last-request message, a
 * joined detail line and buttons that only call the caller's callbacks. It keeps no state, and
 * each button is disabled while backendBaseUrl is blank.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * 后端强制取点与任务状态。
 */
@Composable
internal fun ForceRouteDevCardContent(
    forceRouteStatus: ForceRouteTaskStatus?,
    backendBaseUrl: String,
    forceRouteMessage: String,
    onStopTask: () -> Unit,
    onForceLatest: () -> Unit,
    onRefreshStatus: () -> Unit
) {
    ItemRow(
        label = "后端任务状态",
        value = when {
            // This case is checked first, so any status object is ignored until an address is
            // saved.
            backendBaseUrl.isBlank() -> "请先在上方保存后端地址。"
            forceRouteStatus == null -> "暂无任务状态。页面会每 5 秒自动轮询一次。"
            forceRouteStatus.hasActiveTask -> {
                val title = forceRouteStatus.title.ifBlank { "强制取点任务" }
                "运行中：$title"
            }
            else -> {
                "当前没有运行中的强制取点任务。"
            }
        }
    )

    if (forceRouteMessage.isNotBlank()) {
        ItemRow(
            label = "最近请求结果",
            value = forceRouteMessage
        )
    }

    if (forceRouteStatus != null) {
        // Keeps only non-blank fields and a non-null remaining count; for example statusLabel
        // "running", a blank stepLabel and forceRemaining 3 give "running / 今日剩余 3 次".
        val detail = listOfNotNull(
            forceRouteStatus.statusLabel.takeIf { it.isNotBlank() },
            forceRouteStatus.stepLabel.takeIf { it.isNotBlank() },
            forceRouteStatus.latestMessage.takeIf { it.isNotBlank() },
            forceRouteStatus.error.takeIf { it.isNotBlank() },
            forceRouteStatus.forceRemaining?.let { "今日剩余 $it 次" }
        ).joinToString(" / ")

        // When every field is blank or null the joined text is empty, so the run id is shown
        // instead.
        ItemRow(
            label = "任务细节",
            value = detail.ifBlank { "runId=${forceRouteStatus.runId}" }
        )
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Button(
            onClick = onForceLatest,
            enabled = backendBaseUrl.isNotBlank()
        ) {
            Text("跑一趟")
        }

        OutlinedButton(
            onClick = onRefreshStatus,
            enabled = backendBaseUrl.isNotBlank()
        ) {
            Text("立即刷新")
        }
    }

    // A null status yields null here, which is not equal to true, so stopping needs a known active
    // task.
    OutlinedButton(
        onClick = onStopTask,
        enabled = backendBaseUrl.isNotBlank() && forceRouteStatus?.hasActiveTask == true
    ) {
        Text("停止任务")
    }
}
