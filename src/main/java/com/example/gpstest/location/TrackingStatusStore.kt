/*
 * Stores TrackingStatus as four SharedPreferences entries and rebuilds it on read. update writes
 * all four entries together, with the current time as the timestamp. observe emits a fresh
 * snapshot whenever that timestamp changes, so one update produces at most one emission.
 */
package com.example.gpstest.location

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 持久化保存 TrackingStatus，接收器、控制器和界面都从这里读写。
 */
object TrackingStatusStore {
    private const val PREFS_NAME = "gps_demo_prefs"
    private const val KEY_ENABLED = "tracking_enabled"
    private const val KEY_STATE = "tracking_state"
    private const val KEY_MESSAGE = "tracking_message"
    private const val KEY_UPDATED_AT = "tracking_updated_at"

    /**
     * Keys that are missing fall back to TrackingStatus() defaults. orEmpty only turns the
     * platform's nullable return into the non-null field.
     */
    fun current(context: Context): TrackingStatus {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val default = TrackingStatus()
        return TrackingStatus(
            enabled = prefs.getBoolean(KEY_ENABLED, default.enabled),
            state = prefs.getString(KEY_STATE, default.state).orEmpty(),
            message = prefs.getString(KEY_MESSAGE, default.message).orEmpty(),
            updatedAt = prefs.getLong(KEY_UPDATED_AT, default.updatedAt)
        )
    }

    /**
     * running and state keep their stored values when left null.
     */
    fun update(
        context: Context,
        running: Boolean? = null,
        state: String? = null,
        message: String
    ) {
        // A null running keeps the stored flag. A null state is resolved from storage the same way
        // below. Both reads happen before this edit is applied.
        val enabled = running ?: current(context).enabled
        // apply updates the in-memory map at once and writes to disk later. So a current() call
        // right after this already sees the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, enabled)
            .putString(KEY_STATE, state ?: current(context).state)
            .putString(KEY_MESSAGE, message)
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .apply()
    }

    fun observe(context: Context): Flow<TrackingStatus> = callbackFlow {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Listeners run only after the whole edit is in memory. Filtering on the timestamp key
        // gives one snapshot per update instead of up to four.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_UPDATED_AT) {
                trySend(current(context))
            }
        }
        // The listener is registered before the first snapshot is sent, so a change between the
        // two calls is not lost. At worst the same value is emitted twice.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(current(context))
        // SharedPreferences keeps listeners only weakly. This lambda holds the listener until the
        // collector cancels, and then unregisters it.
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
