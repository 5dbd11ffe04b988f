/*
 * Keeps the backend base URL in shared preferences: updateBaseUrl normalises and stores it,
 * currentBaseUrl reads it, and observeBaseUrl turns later writes into a Flow.
 */
package com.example.gpstest.location

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 保存用户填写的后端地址。空字符串表示未设置，此时手机只在本地记录。
 */
object BackendConfigStore {
    private const val PREFS_NAME = "gps_demo_prefs"
    private const val KEY_BASE_URL = "backend_base_url"

    fun currentBaseUrl(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_BASE_URL, "")
            .orEmpty()
    }

    /**
     * Stored trimmed and without a trailing slash, since callers append "/api/..." to it as is.
     */
    fun updateBaseUrl(context: Context, baseUrl: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BASE_URL, baseUrl.trim().trimEnd('/'))
            .apply()
    }

    /**
     * Emits the stored value once, then again after every write to this key; writes to other keys
     * in the shared file are ignored.
     */
    fun observeBaseUrl(context: Context): Flow<String> = callbackFlow {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_BASE_URL) {
                trySend(currentBaseUrl(context))
            }
        }
        // The listener is registered before the first value is sent, so a write that happens in
        // between still produces an emission.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(currentBaseUrl(context))
        // Unregisters the listener when the collector is cancelled.
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
