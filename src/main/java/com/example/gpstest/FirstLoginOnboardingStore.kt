/*
 * Records in private SharedPreferences whether first-login onboarding finished, with one flag per
 * user keyed by a normalized user id and a version number.
 */
package com.example.gpstest

import android.content.Context

import java.util.Locale

object FirstLoginOnboardingStore {
    private const val PreferencesName = "first_login_onboarding"
    private const val Version = 1

    private fun key(userId: String): String {
        // Ids are trimmed and lowercased, so " Alice " and "alice" share a key. Blank ids use
        // "completed_v1_anonymous".
        val safeUserId = userId.trim().lowercase(Locale.US).ifBlank { "anonymous" }
        return "completed_v${Version}_$safeUserId"
    }

    fun isCompleted(context: Context, userId: String): Boolean {
        return context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .getBoolean(key(userId), false)
    }

    fun markCompleted(context: Context, userId: String) {
        context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key(userId), true)
            .apply()
    }
}
