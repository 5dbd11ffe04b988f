/*
 * Fetches the newest "duet_photo" URL for a user from the server and, when the answer is ok and
 * non-blank, puts it into the profile's duet photo list. The first overload puts it in front and
 * saves through saveUserProfile. The second wraps the root's nullable profile and delegates to the
 * first. The third sets the list to that URL alone through a callback, while recording a refresh
 * time and a busy flag.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal suspend fun CoroutineScope.refreshLatestDuetPhoto(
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
            // The new URL replaces the first entry and any copy of itself; with [a, b, c] and x
            // the result is [x, b, c], with b it is [b, c].
            listOf(result.url) + currentUris.drop(1).filterNot { it == result.url }
        }
        saveUserProfile(context, userProfile, userProfile.value.copy(duetPhotoUris = photos.take(12)))
    }
}

/**
 * The root's role sync holds the profile as nullable; a profile not loaded yet is left alone. The
 * refresh reads and writes the root's profile itself, so a change made while it waits for the
 * server stays. The resolved base is used, the raw backendBaseUrl only when it is blank.
 */
internal suspend fun refreshLatestDuetPhoto(
    backendBaseUrl: String,
    context: Context,
    authState: MutableState<AuthState>,
    userProfile: MutableState<UserProfileState?>,
    base: String
) {
    val loaded = userProfile.value ?: return
    val profile = object : MutableState<UserProfileState> {
        // If the root's profile turns null while the request runs, reads fall back to the snapshot
        // taken above.
        override var value: UserProfileState
            get() = userProfile.value ?: loaded
            set(next) { userProfile.value = next }
        override fun component1() = value
        override fun component2(): (UserProfileState) -> Unit = { value = it }
    }
    // coroutineScope supplies the CoroutineScope receiver that the first overload requires.
    coroutineScope { refreshLatestDuetPhoto(base.ifBlank { backendBaseUrl }, authState.value.userId, profile, context) }
}

internal suspend fun refreshLatestDuetPhoto(
    backendBaseUrl: String,
    authState: AuthState,
    onProfileChange: (UserProfileState) -> Unit,
    profile: UserProfileState,
    context: Context,
    duetPhotoLastRefreshAt: MutableState<Long>,
    duetPhotoRefreshing: MutableState<Boolean>
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    // Returns before touching the timestamp or the busy flag when no server or user is known.
    if (resolvedBaseUrl.isBlank() || authState.userId.isBlank()) return
    duetPhotoLastRefreshAt.value = System.currentTimeMillis()
    duetPhotoRefreshing.value = true
    val latest = ProfileImageUploadClient.latest(
        baseUrl = resolvedBaseUrl,
        userId = authState.userId,
        imageKind = "duet_photo"
    )
    if (latest.ok && latest.url.isNotBlank()) {
        onProfileChange(profile.copy(duetPhotoUris = listOf(latest.url)))
    }
    duetPhotoRefreshing.value = false
}
