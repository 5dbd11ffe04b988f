/*
 * Persists the app's foreground or background state as a string in shared preferences; update
 * writes it and current reads it back.
 */
package com.example.gpstest.location

import android.content.Context

/**
 * 记录应用当前在前台还是后台。持久化保存，因为广播接收器可能在冷启动的进程里读取它。
 */
object AppVisibilityStore {
    /**
     * This file is shared with BackendConfigStore and TrackingController, so each key must stay
     * distinct.
     */
    private const val PREFS_NAME = "gps_demo_prefs"
    private const val KEY_VISIBILITY = "app_visibility"

    /** Value is "foreground" or "background". */
    fun update(context: Context, value: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_VISIBILITY, value)
            .apply()
    }

    /** "unknown" until the activity has been shown once. */
    fun current(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_VISIBILITY, "unknown")
            .orEmpty()
    }
}
