/*
 * Renders the confirm button that stops today's recording together with tracking. A tap closes the
 * stop-record confirmation, then calls stopTodayRecordAndTracking by named arguments with the
 * coroutine scope, backend URL, token, stop callback, context and the shared plan MutableState
 * holders. Unlike StopPlanButton it launches no coroutine itself but hands the scope to the
 * callee.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class StopRecordButton(
    private val coroutineScope: CoroutineScope,
    private val backendBaseUrl: String,
    private val context: Context,
    private val authToken: String,
    private val onStopTracking: () -> Unit,
    private val showStopRecordConfirm: MutableState<Boolean>,
    private val todayRecordPlanMessage: MutableState<String>,
    private val todayRecordPlanSaving: MutableState<Boolean>,
    private val todayRecordPlan: MutableState<TodayRecordPlan>,
    private val todayRecordTarget: MutableState<Int>,
    private val todayRecordPlanEditing: MutableState<Boolean>,
    private val recordNextEvent: MutableState<NextCompanionEvent>,
) {

    @Composable
    fun Content() {
        // No enabled argument is given, so TextButton's default keeps the button tappable even
        // while todayRecordPlanSaving is true.
        TextButton(
            onClick =
                remember(
                    coroutineScope,
                    backendBaseUrl,
                    context,
                    authToken,
                    onStopTracking,
                ) {
                    {
                        // Cleared first so the confirmation closes before the stop call runs.
                        showStopRecordConfirm.value = false
                        stopTodayRecordAndTracking(
                            coroutineScope = coroutineScope,
                            backendBaseUrl = backendBaseUrl,
                            authToken = authToken,
                            onStopTracking = onStopTracking, 
                            context = context,
                            todayRecordPlanMessage = todayRecordPlanMessage,
                            todayRecordPlanSaving = todayRecordPlanSaving,
                            todayRecordPlan = todayRecordPlan,
                            todayRecordTarget = todayRecordTarget,
                            todayRecordPlanEditing = todayRecordPlanEditing,
                            recordNextEvent = recordNextEvent
                        )
                    }
                },
            content = (stopRecordLabel),
        )
    }
}
