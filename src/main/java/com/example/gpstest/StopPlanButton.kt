package com.example.gpstest

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the shared plan state and turns a confirmed stop into a backend call that updates that
 * state.
 */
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
        // Both this button and the cancel button are disabled while a stop request is saving.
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
                        // The confirm dialog closes before the request starts, so it never stays
                        // open during the call.
                        showTodayRecordStopPlanConfirm.value = false
                        coroutineScope.launch {
                            // A blank base URL falls back to the stored backend config.
                            val endpoint = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
                            // Without an endpoint or token only a message is set; saving is never
                            // turned on and tracking keeps running.
                            if (endpoint.isBlank() ||
                                authToken.isBlank()
                            ) {
                                todayRecordPlanMessage.value = "请先登录并设置后端地址。"
                                return@launch
                            }
                            todayRecordPlanSaving.value = true
                            val plan = PointsClient.stopTodayRecordPlan(endpoint, authToken)
                            todayRecordPlan.value = plan
                            // The target is clamped to the plan's range, e.g. target 12 with range
                            // 3..10 gives 10; coerceIn throws if minTarget exceeds maxSelectable.
                            todayRecordTarget.value =
                                plan.targetPhotoCount.coerceIn(plan.minTarget, plan.maxSelectable)
                            todayRecordPlanEditing.value = false
                            recordNextEvent.value = plan.nextEvent
                            todayRecordPlanSaving.value = false
                            // Tracking stops only after the returned plan has been applied.
                            onStopTracking()
                        }
                    }
                },
            enabled = enabled,
            content = (stopPlanLabel),
        )
    }
}
