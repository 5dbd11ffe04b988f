/*
 * Keeps a newest-first, capped timeline of events as one newline-joined string in private
 * SharedPreferences. append puts a timestamped line in front of the list that current reads back,
 * then saves it asynchronously. clear removes the key. observe turns every change to that key into
 * a Flow of freshly re-read lists.
 */
package com.example.gpstest.location

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 这里记录“记录链路重要动作”的最近时间线，最新的一条在最前面，
 * 最多保留 MAX_ENTRIES 条。
 */
object RecordingEventLogStore {
    private const val PREFS_NAME = "gps_demo_prefs"
    private const val KEY_LOG = "recording_event_log"
    private const val MAX_ENTRIES = 20

    /**
     * A message that contains a newline is split into several entries on the next read, and those
     * extra entries count toward the cap.
     */
    fun append(context: Context, message: String) {
        // 每次新动作都插到最前面，让 UI 默认就能看到“最近一条”。
        val next = (listOf("${timestamp()}  $message") + current(context)).take(MAX_ENTRIES)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LOG, next.joinToString("\n"))
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_LOG)
            .apply()
    }

    fun current(context: Context): List<String> {
        // 底层是简单的 SharedPreferences 持久化，每行一条日志。
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOG, "")
            .orEmpty()
        // Blank lines are dropped, so a missing key or an empty string gives an empty list.
        return raw.split('\n').filter { it.isNotBlank() }
    }


    fun observe(context: Context): Flow<List<String>> = callbackFlow {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_LOG) {
                trySend(current(context))
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Sends the current list once, right after the listener is registered, so a collector gets
        // a value before any change happens.
        trySend(current(context))
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    private fun timestamp(): String {
        // 只记录到秒。
        return SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    }
}
