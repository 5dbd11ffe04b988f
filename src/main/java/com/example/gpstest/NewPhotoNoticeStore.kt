/*
 * Stores a per-user last-seen timestamp in app-private shared preferences, one key per user id.
 */
package com.example.gpstest

import android.content.Context

internal object NewPhotoNoticeStore {
    private const val PREFS = "limi_new_photo_notice"
    private const val KEY_PREFIX = "last_seen_updated_at_"

    /**
     * Returns 0 when no value has been saved for this user.
     */
    fun lastSeen(context: Context, userId: String): Long {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong(KEY_PREFIX + userId, 0L)
    }

    /**
     * apply() commits asynchronously, but a following lastSeen call already reads the new value.
     */
    fun saveLastSeen(context: Context, userId: String, value: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_PREFIX + userId, value)
            .apply()
    }
}
