/*
 * Immutable task status snapshot whose defaults mean no active task, with empty strings for absent
 * text and a null forceRemaining when no count is given.
 */
package com.example.gpstest

internal data class ForceRouteTaskStatus(
    val hasActiveTask: Boolean = false,
    val hasActiveTheaterTask: Boolean = false,
    val runId: Int = 0,
    val triggeredAt: Long = 0L,
    val title: String = "",
    val status: String = "",
    val statusLabel: String = "",
    val step: String = "",
    val stepLabel: String = "",
    val latestMessage: String = "",
    val error: String = "",
    val outputImageUrl: String = "",
    val forceRemaining: Int? = null,
)
