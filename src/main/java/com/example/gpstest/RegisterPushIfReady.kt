/*
 * Registers push and binds it to the user id, but only once the user is logged in, has accepted
 * the user agreement and has a non-blank user id.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.registerPushIfReady(
    context: Context,
    authState: MutableState<AuthState>
) {
    if (authState.value.isLoggedIn && authState.value.hasAcceptedUserAgreement && authState.value.userId.isNotBlank()) {
        AliyunPushManager.registerAndBind(context, authState.value.userId)
    }
}
