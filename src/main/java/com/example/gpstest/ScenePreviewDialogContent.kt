/*
 * Shows one scene photo enlarged in a preview dialog. The object holds the photo and the preview
 * state, and tapping the image sets that state to null.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class ScenePreviewDialogContent(
    private val item: UserScenePhoto,
    private val scenePreview: MutableState<UserScenePhoto?>,
) {
    @Composable
    operator fun invoke() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Loads imageUrl, or previewUrl when imageUrl is blank. The image takes 92% of the padded
        // width and at most 560dp of height, and Fit keeps the whole photo visible. Only the image
        // closes the preview, so taps on the surrounding padding do nothing here.
        AsyncImage(
            model = item.imageUrl.ifBlank { item.previewUrl },
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(0.92f).heightIn(max = 560.dp).clip(RoundedCornerShape(18.dp)).background(Color.White).clickable { scenePreview.value = null },
            contentScale = ContentScale.Fit,
        )
    }
    }
}
