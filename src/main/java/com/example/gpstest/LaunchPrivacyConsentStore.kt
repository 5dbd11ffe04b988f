/*
 * Stores in private SharedPreferences whether launch privacy consent was given, as a timestamp
 * plus a version string.
 */
package com.example.gpstest

import android.content.Context

internal object LaunchPrivacyConsentStore {
    private const val preferencesName = "limi_launch_privacy_consent"
    private const val acceptedAtKey = "accepted_at"
    private const val versionKey = "version"

    /**
     * Consent counts only when a positive timestamp exists and the stored version equals the value
     * accept writes.
     */
    fun hasAccepted(context: Context): Boolean {
        val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        return preferences.getLong(acceptedAtKey, 0L) > 0L &&
            preferences.getString(versionKey, "").orEmpty() == ""
    }

    fun accept(context: Context) {
        context
            .getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .edit()
            .putLong(acceptedAtKey, System.currentTimeMillis())
            .putString(versionKey, "")
            .apply()
    }
}
