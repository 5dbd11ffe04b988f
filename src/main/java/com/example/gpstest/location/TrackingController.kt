package com.example.gpstest.location

import android.content.Context

/**
 * 记录链路的控制入口：保存当前记录归属的用户。
 */
object TrackingController {
    private const val PREFS_NAME = "gps_demo_prefs"
    private const val KEY_USER_ID = "current_user_id"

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
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_USER_ID, "demo-user")
            .orEmpty()
    }
}
