package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore
import kotlin.collections.listOf

private suspend fun refreshLatestDuetPhoto(
    backendBaseUrl: String,
    authState: AuthState,
    onProfileChange: (UserProfileState) -> Unit,
    profile: UserProfileState,
    context: Context,
    duetPhotoLastRefreshAt: MutableState<Long>,
    duetPhotoRefreshing: MutableState<Boolean>
) {
    val resolvedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    // With no base URL or user id, the refresh ends silently and the timestamp is left unchanged.
    if (resolvedBaseUrl.isBlank() || authState.userId.isBlank()) return
    // The time is recorded before the request, so it marks the attempt, not a success.
    duetPhotoLastRefreshAt.value = System.currentTimeMillis()
    duetPhotoRefreshing.value = true
    val latest = ProfileImageUploadClient.latest(
        baseUrl = resolvedBaseUrl,
        userId = authState.userId,
        category = "duet_photo"
    )
    // A failed or blank result leaves the current photos unchanged.
    if (latest.ok && latest.url.isNotBlank()) {
        onProfileChange(profile.copy(duetPhotoUrls = listOf(latest.url)))
    }
    duetPhotoRefreshing.value = false
}
