/*
 * Shows the force-point confirmation's cost message, built by pointCostText from the rule and a
 * fixed prefix and suffix.
 */
package com.example.gpstest

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ForcePointCostText(
    rule: PointBehaviorRule,
    pointSummary: MutableState<PointSummary>,
) {
    // Reading pointSummary.value here makes the available count recompose when that state changes.
    Text(
        pointCostText(
            rule = rule,
            prefix = "当前点位邀请成功出图将消耗",
            suffix = "，任务失败不消耗点数。当前可用 ${pointSummary.value.available} 点。",
        ),
    )
}
