/*
 * Builds the daily plan dialog from one TodayRecordPlan snapshot plus the caller's editing state.
 * The dialog keeps no state of its own: every change leaves through the callbacks and comes back
 * as new parameters. TodayRecordPlanDialog chooses between summary and editor, derives the
 * remaining count and the point cost, and hands them to TodayRecordPlanDialogContent.
 * estimateTodayRecordPointCost does the cost arithmetic, and TodayRecordPlanLine lays out a single
 * label/value row.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Today's plan: the target editor while there is no plan (or the user edits it), otherwise the
 * plan's summary with the one action that fits its state: stop it, resume it, or start it.
 */
@Composable
internal fun TodayRecordPlanDialog(
    plan: TodayRecordPlan,
    target: Int,
    loading: Boolean,
    saving: Boolean,
    editing: Boolean,
    message: String,
    onTargetChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onResume: () -> Unit,
    onStart: () -> Unit,
    onEdit: () -> Unit,
    onStopPlan: () -> Unit
) {
    // The summary shows only when a plan exists and the caller is not editing; with no plan the
    // editor shows even if editing is false.
    val showSummary = plan.planExists && !editing
    // The summary prices the saved target and the editor prices the live one, so the cost always
    // matches the number on screen.
    val shownTarget = if (showSummary) plan.targetPhotoCount else target
    // In the editor, remainingCount is the target minus the photos already committed, floored at
    // zero: a target of 5 with 7 committed shows 0, not -2.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (plan.recordActive) "今日同行中" else "开启今日同行") },
        text = {
            TodayRecordPlanDialogContent(
                plan = plan,
                showSummary = showSummary,
                loading = loading,
                minTarget = plan.minTarget,
                message = message,
                saving = saving,
                target = target,
                onTargetChange = onTargetChange,
                // Past what the points allow (maxSelectable) the save shows the shortage notice.
                maxTarget = plan.maxTarget,
                hasPlan = plan.planExists,
                remainingCount = if (showSummary) plan.remainingPhotoCount else (target - plan.alreadyCommittedCount).coerceAtLeast(0),
                estimatedCost = estimateTodayRecordPointCost(plan, shownTarget),
                giftText = plan.freeGiftText,
                nextEventText = nextCompanionEventShortText(plan.nextEvent)
            )
        },
        confirmButton = {
            val enabled = !loading && !saving
            when {
                // Confirm is disabled while loading or saving. The editor always confirms through
                // onSave; only its label tells a new plan from an edit.
                !showSummary -> TextButton(onClick = onSave, enabled = enabled) { Text(if (plan.planExists) "保存" else "开始同行") }
                // recordActive is tested before recordStopped, so if both were set the stop action
                // wins.
                plan.recordActive -> TextButton(onClick = onStopPlan, enabled = enabled, content = `ComposableSingletons$MainActivityKt`.lambda_55 as @Composable RowScope.() -> Unit)
                plan.recordStopped -> TextButton(onClick = onResume, enabled = enabled, content = `ComposableSingletons$MainActivityKt`.lambda_56 as @Composable RowScope.() -> Unit)
                else -> TextButton(onClick = onStart, enabled = enabled, content = `ComposableSingletons$MainActivityKt`.lambda_57 as @Composable RowScope.() -> Unit)
            }
        },
        dismissButton = {
            Row {
                // Edit appears only on the summary and is blocked while saving, but not while
                // loading.
                if (showSummary) TextButton(onClick = onEdit, enabled = !saving, content = `ComposableSingletons$MainActivityKt`.lambda_58 as @Composable RowScope.() -> Unit)
                // Dismiss is always shown and never disabled, even during a save.
                TextButton(onClick = onDismiss, content = `ComposableSingletons$MainActivityKt`.lambda_60 as @Composable RowScope.() -> Unit)
            }
        }
    )
}

/**
 * One line of the plan: label on the left, value on the right, an optional note under them.
 */
@Composable
internal fun TodayRecordPlanLine(label: String, value: String, note: String = "") {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = Color(0xFF6F5950), fontSize = 13.sp)
            Text(value, color = Color(0xFF2F2521), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        // A blank or whitespace-only note adds no third line.
        if (note.isNotBlank()) Text(note, color = Color(0xFF9A5B24), fontSize = 11.sp, lineHeight = 15.sp)
    }
}

/**
 * Points a target costs: the photos beyond today's free ones, at the plan's unit cost.
 */
internal fun estimateTodayRecordPointCost(plan: TodayRecordPlan, target: Int): Int {
    // Free photos are subtracted only while the free daily record is active; otherwise every photo
    // is charged.
    val free = if (plan.freeTodayRecordActive) plan.freeTargetCount else 0
    // The result is floored at zero, so a target within the free count costs nothing. With 3 free
    // and a unit cost of 2, a target of 10 gives 7 × 2 = 14 and a target of 2 gives 0.
    return (target - free).coerceAtLeast(0) * plan.pointUnitCost
}

// Labels of the stop-plan (StopPlanButton, CancelPlanButton) and stop-record (StopRecordButton,
// CancelRecordButton) confirmations.
internal val stopPlanLabel: @Composable RowScope.() -> Unit = `ComposableSingletons$MainActivityKt`.lambda_61 as @Composable RowScope.() -> Unit
internal val cancelPlanLabel: @Composable RowScope.() -> Unit = `ComposableSingletons$MainActivityKt`.lambda_62 as @Composable RowScope.() -> Unit
internal val stopRecordLabel: @Composable RowScope.() -> Unit = `ComposableSingletons$MainActivityKt`.lambda_63 as @Composable RowScope.() -> Unit
internal val cancelRecordLabel: @Composable RowScope.() -> Unit = `ComposableSingletons$MainActivityKt`.lambda_65 as @Composable RowScope.() -> Unit
