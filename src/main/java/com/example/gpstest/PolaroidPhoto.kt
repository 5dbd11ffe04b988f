package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.tortelio.limiworld.R

/**
 * A photo in a white frame with its caption under it. compact is the small photo lying on the
 * desk (one caption line); the enlarged one shows more caption and, with imageClickable, opens
 * the full image on a tap. A photo without an image URL shows the sample picture.
 */
@Composable
internal fun PolaroidPhoto(
    caption: String,
    imageUrl: String,
    modifier: Modifier,
    width: Dp,
    compact: Boolean,
    imageClickable: Boolean = false,
    onImageClick: () -> Unit = {}
) {
    Column(modifier = modifier.width(width).shadow(if (compact) 4.dp else 12.dp).background(Color(0xFFFFFCF6)).padding(width * 0.05f)) {
        val imageModifier = Modifier.fillMaxWidth().aspectRatio(1f).background(Color(0xFFE9E1D4))
        AsyncImage(
            model = imageUrl.ifBlank { null },
            contentDescription = caption,
            modifier = if (imageClickable) imageModifier.pointerInput(onImageClick) { PolaroidPhotoImageTapHandler(onImageClick)(this) } else imageModifier,
            fallback = painterResource(R.drawable.desk_photo_sample),
            contentScale = ContentScale.Crop
        )
        Text(
            text = caption,
            modifier = Modifier.padding(top = width * 0.04f),
            color = Color(0xFF4A3B33),
            fontSize = if (compact) 10.sp else 15.sp,
            maxLines = if (compact) 1 else 3,
            overflow = TextOverflow.Ellipsis
        )
    }
}

internal fun lerpDp(start: Dp, stop: Dp, fraction: Float): Dp = start + (stop - start) * fraction

internal fun lerpFloat(start: Float, stop: Float, fraction: Float): Float = start + (stop - start) * fraction
