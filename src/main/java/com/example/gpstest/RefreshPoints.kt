/*
 * Loads the user's point summary from the backend into Compose state and resets the extra-daily
 * draft from it.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun refreshPoints(
    backendBaseUrl: String,
    authState: AuthState,
    context: android.content.Context,
    pointSummary: MutableState<PointSummary>,
    pointExtraDailyDraft: MutableIntState
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { com.example.gpstest.location.BackendConfigStore.currentBaseUrl(context) }
    if (resolvedBaseUrl.isBlank() || authState.token.isBlank()) return
    val summary = PointsClient.get(resolvedBaseUrl, authState.token)
    pointSummary.value = summary
    // The draft becomes the sum of all slot counts, so slots with counts 2 and 3 give 5.
    pointExtraDailyDraft.intValue = summary.extraSlots.sumOf { it.count }
}
