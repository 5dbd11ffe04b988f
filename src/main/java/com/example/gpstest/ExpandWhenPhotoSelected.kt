package com.example.gpstest

import androidx.compose.runtime.MutableState

// Opens the panel once a photo has been selected.
internal suspend fun expandWhenPhotoSelected(
    selectedPhoto: MutableState<DeskPhotoSpec?>,
    expanded: MutableState<Boolean>,
) {
    // With no photo, the panel keeps its current state and is never collapsed here.
    if (selectedPhoto.value != null) {
        expanded.value = true
    }
}
