/*
 * Renders the body of a dialog for setting today's photo target. All values come from the caller,
 * and the composable holds no state of its own. In edit mode (showSummary false) it shows a
 * stepper that reports target minus or plus one through onTargetChange. The caller must store that
 * value and pass it back as target. In summary mode it shows plan.targetPhotoCount read-only. Both
 * modes then list plan figures, the estimated cost with giftText, warnings, a loading hint and a
 * red message line.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The bounds minTarget and maxTarget are enforced only by disabling the buttons, so a target
 * passed in outside them is still shown as is.
 */
@Composable
internal fun TodayRecordPlanDialogContent(
    plan: TodayRecordPlan,
    showSummary: Boolean,
    loading: Boolean,
    minTarget: Int,
    message: String,
    saving: Boolean,
    target: Int,
    onTargetChange: (Int) -> Unit,
    maxTarget: Int,
    hasPlan: Boolean,
    remainingCount: Int,
    estimatedCost: Int,
    giftText: String,
    nextEventText: String
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The late-start warning is hidden in summary mode even when the plan flags it.
        if (plan.lateStartWarning && !showSummary) {
            Text(
                "今天已经错过最后一次预计出图时间，是否预约明天的记录？明天按第一天开始计算。",
                color = Color(0xFF9A5B24),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
        if (showSummary) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("今日出图计划", color = Color(0xFF6F5950), fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
                Text(
                    "${plan.targetPhotoCount} 张",
                    color = Color(0xFF2F2521),
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 34.sp
                )
            }
        } else {
            Text("今天想收到几张图？", color = Color(0xFF5F4A43), fontSize = 14.sp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabled while loading or saving and at the lower bound: with target 3 and
                // minTarget 3 the button is off, so the callback never receives 2 from here.
                TextButton(
                    onClick = { onTargetChange(target - 1) },
                    enabled = !loading && !saving && target > minTarget
                ) { Text("-1", fontWeight = FontWeight.Bold) }
                Text(
                    "$target",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF2F2521),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // Same guard at the top: a target equal to maxTarget disables this button.
                TextButton(
                    onClick = { onTargetChange(target + 1) },
                    enabled = !loading && !saving && target < maxTarget
                ) { Text("+1", fontWeight = FontWeight.Bold) }
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Committed and remaining counts appear only when hasPlan, while the cost line below
            // always shows.
            if (hasPlan) {
                TodayRecordPlanLine("已生成/进行中", "${plan.alreadyCommittedCount} 张")
                TodayRecordPlanLine("今日剩余", "$remainingCount 张")
            }
            TodayRecordPlanLine(
                label = "预计今日消耗",
                value = "$estimatedCost 点数",
                note = giftText
            )
            // A blank string drops the line entirely rather than showing an empty value.
            if (nextEventText.isNotBlank()) TodayRecordPlanLine("下次事件发生时间", nextEventText)
        }
        if (loading) {
            Text("正在读取今日额度...", color = Color(0xFF8A6E64), fontSize = 12.sp)
        }
        // Explains the lower bound only in edit mode, and only when something is already committed
        // and minTarget exceeds 1: 2 committed with minTarget 2 shows it, while 1 committed with
        // minTarget 1 does not.
        if (!showSummary && plan.alreadyCommittedCount > 0 && minTarget > 1) {
            Text(
                "已有 ${plan.alreadyCommittedCount} 张生成或预留，目标不能低于这个数。",
                color = Color(0xFF8A6E64),
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
        // Needs both the flag and non-blank text, so a set flag with empty text shows nothing.
        if (plan.sceneReuseWarning && plan.sceneReuseWarningText.isNotBlank()) {
            Text(plan.sceneReuseWarningText, color = Color(0xFF9A5B24), fontSize = 12.sp, lineHeight = 16.sp)
        }
        Text(
            "只有成功发生的事件会消耗点数。停止今日记录后不再发起新事件，但已在进行的任务可能会完成。",
            color = Color(0xFF8A6E64),
            fontSize = 12.sp,
            lineHeight = 16.sp
        )
        // A blank message means no line is shown.
        if (message.isNotBlank()) Text(message, color = Color(0xFFB3261E), fontSize = 12.sp, lineHeight = 16.sp)
    }
}
