/*
 * Renders the confirm button that stops today's record plan. A tap first closes the stop-plan
 * confirmation, then launches stopTodayRecordPlanFromScreen in the given coroutine scope, passing
 * it the backend URL, token, stop callback, context and the shared plan MutableState holders. The
 * button is disabled while todayRecordPlanSaving is true, and that same flag is passed to the
 * call.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StopPlanButton(
    private val coroutineScope: CoroutineScope,
    private val backendBaseUrl: String,
    private val context: Context,
    private val authToken: String, 
    private val onStopTracking: () -> Unit, 
    private val todayRecordPlanSaving: MutableState<Boolean>,
    private val showTodayRecordStopPlanConfirm: MutableState<Boolean>,
    private val todayRecordPlanMessage: MutableState<String>,
    private val todayRecordPlan: MutableState<TodayRecordPlan>,
    private val todayRecordTarget: MutableState<Int>,
    private val todayRecordPlanEditing: MutableState<Boolean>,
    private val recordNextEvent: MutableState<NextCompanionEvent>
) {
    @Composable
    fun Content() {
        // Reading the flag during composition subscribes to it, so a change recomposes the button;
        // true gives a disabled button.
        val enabled = !todayRecordPlanSaving.value
        TextButton(
            onClick =
                remember(
                    coroutineScope,
                    backendBaseUrl,
                    context,
                    authToken, // 鉴权依赖
                    onStopTracking,
                ) {
                    {
                        // Cleared synchronously before the coroutine starts, so the dialog closes
                        // on tap without waiting for the launched work.
                        showTodayRecordStopPlanConfirm.value = false
                        // launch returns at once; the stop call runs inside coroutineScope and
                        // ends if that scope is cancelled.
                        coroutineScope.launch {
                            stopTodayRecordPlanFromScreen(
                                backendBaseUrl, authToken, onStopTracking, context, todayRecordPlanMessage, todayRecordPlanSaving, todayRecordPlan,
                                todayRecordTarget, todayRecordPlanEditing, recordNextEvent
                            )
                        }
                    }
                },
            enabled = enabled,
            content = (stopPlanLabel),
        )
    }
}
