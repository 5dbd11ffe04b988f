package com.example.gpstest.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocationUpdatesReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored and never call goAsync.
        if (intent.action != "com.example.gpstest.location.UPDATE") {
            return
        }

        // goAsync keeps the broadcast pending after onReceive returns, until finish() is called.
        val pendingResult = goAsync()
        val appContext = context.applicationContext
        val repository = LocationRepository.getInstance(appContext)
        // Both are read from the intent before launching; either is null when the intent lacks
        // that payload.
        val locationResult = LocationResult.extractResult(intent)
        val availability = LocationAvailability.extractLocationAvailability(intent)

        receiverScope.launch {
            try {
                // A broadcast queued before stop must not turn the stopped status and notification
                // back on.
                if (!TrackingStatusStore.current(appContext).enabled) return@launch
                repository.logTrackingEvent(
                    type = "receiver_hit",
                    message = "BroadcastReceiver 收到位置更新广播。",
                    visibility = AppVisibilityStore.current(appContext),
                    serviceState = "receiver_hit"
                )

                // A null result counts as empty and takes the waiting path below.
                val locations = locationResult?.locations.orEmpty()
                if (locations.isNotEmpty()) {
                    locations.forEach { location ->
                        repository.recordLocation(
                            userId = TrackingController.currentUserId(appContext),
                            location = location,
                            sourceTag = "service"
                        )
                    }
                    TrackingStatusStore.update(
                        context = appContext,
                        running = true,
                        state = "receiving",
                        message = "已收到 ${locations.size} 条位置更新。"
                    )
                    TrackingNotificationManager.notify(
                        context = appContext,
                        title = "GPS 测试正在记录",
                        content = "刚收到 ${locations.size} 条位置更新，记录链路仍在工作。"
                    )
                } else {
                    // Null availability is reported as "no result", not as module unavailable.
                    val message = if (availability != null && !availability.isLocationAvailable) {
                        "定位模块当前不可用，等待系统恢复。"
                    } else {
                        "本轮没有收到新的位置更新。"
                    }
                    // This serviceState is the value deriveDeliveryState checks on the latest
                    // event.
                    repository.logTrackingEvent(
                        type = if (availability != null && !availability.isLocationAvailable) {
                            "location_unavailable"
                        } else {
                            "no_result"
                        },
                        message = message,
                        visibility = AppVisibilityStore.current(appContext),
                        serviceState = if (availability != null && !availability.isLocationAvailable) {
                            "no_availability"
                        } else {
                            "no_result"
                        }
                    )
                    TrackingStatusStore.update(
                        context = appContext,
                        running = true,
                        state = "waiting_fix",
                        message = message
                    )
                    TrackingNotificationManager.notify(
                        context = appContext,
                        title = "GPS 测试正在等待定位",
                        content = message
                    )
                }
            } finally {
                // Runs even when logging or recording throws, so the pending broadcast is always
                // released.
                pendingResult.finish()
            }
        }
    }

    companion object {
        /**
         * One shared scope outlives receiver instances; SupervisorJob stops one failed broadcast
         * from cancelling others.
         */
        private val receiverScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
