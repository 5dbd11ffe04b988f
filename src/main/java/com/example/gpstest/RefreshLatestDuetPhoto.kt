package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.refreshLatestDuetPhoto(
    baseUrl: String,
    userId: String,
    userProfile: MutableState<UserProfileState>,
    context: Context
) {
    val result = ProfileImageUploadClient.latest(baseUrl, userId, "duet_photo")
    if (result.ok && result.url.isNotBlank()) {
        val currentUris = userProfile.value.duetPhotoUris
        val photos = if (currentUris.isEmpty()) {
            listOf(result.url)
        } else {
            // New URL replaces the first entry and drops its repeats: [a,b,c] with d gives
            // [d,b,c]; with b gives [b,c].
            listOf(result.url) + currentUris.drop(1).filterNot { it == result.url }
        }
        // At most 12 photos are kept.
        saveUserProfile(context, userProfile, userProfile.value.copy(duetPhotoUris = photos.take(12)))
    }
}
