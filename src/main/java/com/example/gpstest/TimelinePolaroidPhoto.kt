package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.gpstest.ui.theme.AppTypefaces

/**
 * A small polaroid on the timeline page, 1.28 times taller than wide like its grid cell.
 */
@Composable
internal fun TimelinePolaroidPhoto(
    item: TimelinePhotoItem,
    modifier: Modifier,
    width: Dp,
    onClick: () -> Unit,
) {
    TimelinePolaroidFrame(item, modifier.clickable(onClick = onClick), width, 1.28f, Modifier)
}

/**
 * The polaroid opened in the photo detail, 1.24 times taller than wide; a tap on the image opens the
 * full-size view.
 */
@Composable
internal fun TimelineExpandedPolaroidPhoto(
    item: TimelinePhotoItem,
    modifier: Modifier,
    frameWidth: Dp,
    onClick: () -> Unit,
) {
    TimelinePolaroidFrame(item, modifier, frameWidth, 1.24f, Modifier.pointerInput(item.imageUrl) { awaitTapGestures(onClick) })
}

/**
 * White frame with a square image and the story title in the wider bottom margin; paddings and the
 * caption scale with the width.
 */
@Composable
private fun TimelinePolaroidFrame(item: TimelinePhotoItem, modifier: Modifier, width: Dp, heightRatio: Float, imageModifier: Modifier) {
    Column(
        modifier = modifier
            .size(width = width, height = width * heightRatio)
            .shadow(elevation = width * 0.04f)
            .background(Color(0xFFFFFDF8))
            .padding(width * 0.06f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AsyncImage(
            model = item.imageUrl,
            contentDescription = item.storyTitle,
            modifier = imageModifier.fillMaxWidth().aspectRatio(1f).background(Color(0xFFEADBD0)),
            contentScale = ContentScale.Crop,
        )
        Text(
            text = item.storyTitle,
            modifier = Modifier.padding(top = width * 0.04f),
            color = Color(0xFF6B4F42),
            fontSize = (width.value * 0.08f).sp,
            fontFamily = AppTypefaces.TimelineSans,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
