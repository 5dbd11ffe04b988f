/*
 * A snapshot of the point account and its settings. Every field has a default, so a failed call
 * can return an instance that carries only a message. The three zero-count default slots are used
 * whenever the server sends no slots.
 */
package com.example.gpstest

internal data class PointSummary(
    val enabled: Boolean = false,
    val balance: Int = 0,
    val reserved: Int = 0,
    val available: Int = 0,
    val behaviors: Map<String, PointBehaviorRule> = emptyMap(),
    val ledger: List<PointLedgerRecord> = emptyList(),
    val extraSlots: List<PointSlotPreference> = listOf(
        PointSlotPreference("morning", "早上", 0),
        PointSlotPreference("afternoon", "下午", 0),
        PointSlotPreference("evening", "晚上", 0),
    ),
    val freeDailyTotal: Int = 0,
    val dailyPointCap: Int = 0,
    val message: String = "",
)
