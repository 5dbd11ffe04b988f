/*
 * Persists the signed-in session in one private SharedPreferences file and keeps the tracking
 * controller's user id in step with it. load reads each field with an empty or zero default, so a
 * fresh install yields a logged-out AuthState with no accepted agreement. save writes all five
 * fields together, and clear wipes the file.
 */
package com.example.gpstest

import android.content.Context
import com.example.gpstest.location.TrackingController

internal object AuthSessionStore {
    private const val PREFS = "limi_auth_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_MASKED_PHONE = "masked_phone"
    private const val KEY_AGREEMENT_ACCEPTED_AT = "agreement_accepted_at"
    private const val KEY_AGREEMENT_VERSION = "agreement_version"

    fun load(context: Context): AuthState {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return AuthState(
            token = prefs.getString(KEY_TOKEN, "").orEmpty(),
            userId = prefs.getString(KEY_USER_ID, "").orEmpty(),
            maskedPhone = prefs.getString(KEY_MASKED_PHONE, "").orEmpty(),
            userAgreementAcceptedAt = prefs.getLong(KEY_AGREEMENT_ACCEPTED_AT, 0L),
            userAgreementVersion = prefs.getString(KEY_AGREEMENT_VERSION, "").orEmpty(),
        )
    }

    fun save(context: Context, state: AuthState) {
        // apply updates memory at once and writes to disk asynchronously, so the tracking user id
        // below is set without waiting for the disk write.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TOKEN, state.token)
            .putString(KEY_USER_ID, state.userId)
            .putString(KEY_MASKED_PHONE, state.maskedPhone)
            .putLong(KEY_AGREEMENT_ACCEPTED_AT, state.userAgreementAcceptedAt)
            .putString(KEY_AGREEMENT_VERSION, state.userAgreementVersion)
            .apply()
        // A blank user id falls back to "demo-user", the same id clear sets, so tracking always
        // receives a non-blank id.
        TrackingController.setCurrentUserId(context, state.userId.ifBlank { "demo-user" })
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        TrackingController.setCurrentUserId(context, "demo-user")
    }
}
