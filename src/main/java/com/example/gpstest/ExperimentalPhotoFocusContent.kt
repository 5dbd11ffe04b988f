/*
 * Shows one photo enlarged over a full-size clickable layer. A tap on that layer calls onDismiss.
 * A long press on the photo sets the shared showSaveConfirm flag to true; this code never resets
 * it, so the caller owns clearing it.
 */
package com.example.gpstest

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class ExperimentalPhotoFocusContent(
    private val onDismiss: () -> Unit,
    private val photo: DeskPhotoSpec,
    private val showSaveConfirm: MutableState<Boolean>
) {
@Composable
operator fun invoke() {
    // This Box is declared before the photo, so it lies underneath and only catches taps that land
    // outside the photo.
    Box(modifier = Modifier.fillMaxSize().clickable(onClick = onDismiss))
    // No-op click handler for the focused photo.
    val nothing: () -> Unit = {
    }
    // This only raises the flag; showing and handling the confirmation is left to whoever reads
    // showSaveConfirm.
    val saveFocusPhoto: () -> Unit = {
        showSaveConfirm.value = true
    }
    ExperimentalFramedPhoto(
        photo = photo,
        focused = false,
        showQr = false,
        onClick = nothing,
        onLongClick = saveFocusPhoto,
        modifier =
            Modifier
                .fillMaxWidth(0.9f)
    )
}
}
