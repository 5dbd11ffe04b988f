/*
 * Starts and stops fused location updates, which arrive as broadcasts at LocationUpdatesReceiver,
 * and stores which user a recording belongs to. start checks the permission, marks the status as
 * starting, shows the notification, logs the event and registers a high-accuracy request with a
 * broadcast PendingIntent. stop looks up that same PendingIntent, removes the updates, cancels the
 * intent and records the stopped status. A failed request is written to the status, the event log
 * and LocationRepository on a background scope. The user id can be read directly or followed as a
 * Flow.
 */
package com.example.gpstest.location

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * 记录链路的控制入口：保存当前记录归属的用户，开始和停止定位更新。
 * Fixes reach LocationUpdatesReceiver through a broadcast PendingIntent; there is no service.
 */
object TrackingController {
    private const val PREFS_NAME = "gps_demo_prefs"
    private const val KEY_USER_ID = "current_user_id"
    private const val ACTION_UPDATE = "com.example.gpstest.location.UPDATE"
    // One fixed request code, so stop finds the same PendingIntent that start handed over.
    private const val REQUEST_CODE_UPDATES = 0
    private const val UPDATE_INTERVAL_MS = 10_000L

    /**
     * SupervisorJob keeps one failed log write from cancelling the others; Dispatchers.IO keeps
     * repository work off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Persisted, since the receiver may run in a cold process before any screen loads the session.
     */
    fun setCurrentUserId(context: Context, userId: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_USER_ID, userId)
            .apply()
    }

    fun currentUserId(context: Context): String {
        // If no id has been stored, reads fall back to "demo-user".
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_USER_ID, "demo-user")
            .orEmpty()
    }

    /** Emits the current id, then each change, so the dashboard follows sign-in and sign-out. */
    fun observeCurrentUserId(context: Context): Flow<String> = callbackFlow {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_USER_ID) {
                trySend(currentUserId(context))
            }
        }
        // Registered before the first send, so a change that happens in between is not lost.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(currentUserId(context))
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    fun start(context: Context) {
        // Uses the application context, so the stores, the notification and the failure listener
        // never hold an activity.
        val appContext = context.applicationContext
        // Play services refuses updates without a location grant; the screens ask for it first.
        if (!hasLocationPermission(appContext)) {
            TrackingStatusStore.update(
                context = appContext,
                running = false,
                state = "permission_denied",
                message = "没有定位权限，无法开始记录。"
            )
            RecordingEventLogStore.append(appContext, "开始记录失败：没有定位权限")
            return
        }

        // The status is set before the request is made, so the screens show the starting state
        // while Play services is still answering.
        TrackingStatusStore.update(
            context = appContext,
            running = true,
            state = "starting",
            message = "服务已启动，正在等待第一条定位。"
        )
        TrackingNotificationManager.show(appContext)
        RecordingEventLogStore.append(appContext, "开始记录")

        // Requests high-accuracy fixes every 10 seconds.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS).build()
        // Without FLAG_NO_CREATE, getBroadcast creates the intent when it is missing, so the !!
        // does not fail here.
        LocationServices.getFusedLocationProviderClient(appContext)
            .requestLocationUpdates(request, updatesPendingIntent(appContext, PendingIntent.FLAG_UPDATE_CURRENT)!!)
            .addOnFailureListener { error ->
                // Recording stays on until the user stops it; the receiver shows whether fixes
                // still arrive.
                if (!TrackingStatusStore.current(appContext).enabled) return@addOnFailureListener
                // Reached only while the stored status is still enabled; the same text then goes
                // to the status line, the event log and the repository.
                val message = "定位更新请求失败：${error.message.orEmpty()}"
                TrackingStatusStore.update(context = appContext, message = message)
                RecordingEventLogStore.append(appContext, message)
                // Repository logging runs on the IO scope because this listener runs outside any
                // coroutine.
                scope.launch {
                    LocationRepository.getInstance(appContext).logTrackingEvent(
                        type = "request_failed",
                        message = message,
                        visibility = AppVisibilityStore.current(appContext),
                        serviceState = "request_failed"
                    )
                }
            }
    }

    fun stop(context: Context) {
        val appContext = context.applicationContext
        // FLAG_NO_CREATE returns null when no matching intent exists, so a stop without an earlier
        // start skips the removal but still writes the stopped status.
        updatesPendingIntent(appContext, PendingIntent.FLAG_NO_CREATE)?.let { pendingIntent ->
            LocationServices.getFusedLocationProviderClient(appContext).removeLocationUpdates(pendingIntent)
            // Cancelling the intent makes the next NO_CREATE lookup return null until start
            // creates it again.
            pendingIntent.cancel()
        }
        TrackingStatusStore.update(
            context = appContext,
            running = false,
            state = "stopped",
            message = "已停止记录。"
        )
        TrackingNotificationManager.cancel(appContext)
        RecordingEventLogStore.append(appContext, "停止记录")
    }

    /**
     * Explicit, since broadcasts to manifest receivers must name them; mutable, since Play services
     * fills in the LocationResult.
     */
    private fun updatesPendingIntent(context: Context, flag: Int): PendingIntent? {
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_UPDATES,
            Intent(context, LocationUpdatesReceiver::class.java).setAction(ACTION_UPDATE),
            flag or PendingIntent.FLAG_MUTABLE
        )
    }

    private fun hasLocationPermission(context: Context): Boolean {
        // Either the fine or the coarse location grant is enough.
        return listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
