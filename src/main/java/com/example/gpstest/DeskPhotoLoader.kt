/*
 * Fetches desk photos and event-map photos from the backend and publishes them into Compose state,
 * preferring event-map photos whenever any exist, and stamps the refresh time when photos are
 * published.
 */
package com.example.gpstest

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.gpstest.location.BackendConfigStore

internal suspend fun loadDeskPhotos(
    backendBaseUrl: String,
    userId: String,
    authToken: String,
    context: Context,
    deskPhotos: MutableState<List<DeskPhotoSpec>>,
    lastDeskPhotoRefreshAt: MutableState<Long>
) {
    val baseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    // With no URL from the argument or the stored config, nothing is fetched and the state is left
    // as is.
    if (baseUrl.isBlank()) return
    val response = DeskPhotoClient.getPhotos(baseUrl, userId)
    val eventPhotos = EventMapClient.getPhotoItems(baseUrl, authToken)
    // A failed desk request with no event-map photos leaves the shown photos and the refresh time.
    if (!response.ok && eventPhotos.isEmpty()) return
    deskPhotos.value = if (eventPhotos.isNotEmpty()) eventPhotos else response.items
    lastDeskPhotoRefreshAt.value = System.currentTimeMillis()
}
