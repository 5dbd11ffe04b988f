package com.example.gpstest

import androidx.compose.runtime.Composable
import com.example.gpstest.location.DashboardSnapshot

@Composable
fun RecentEventsContent(dashboard: DashboardSnapshot) {
    if (dashboard.recentEvents.isEmpty()) {
            EmptyText("还没有测试事件。")
        } else {
            // Events are listed in the snapshot's order, one row per event.
            dashboard.recentEvents.forEach { event ->
                ItemRow(
                    label = "${formatTime(event.occurredAt)}  ${event.serviceState}",
                    value = "${event.appVisibility} | ${event.detail}"
                )
            }
        }
}
