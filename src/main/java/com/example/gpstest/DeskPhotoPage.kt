package com.example.gpstest

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The paging under the enlarged desk photo (centerSpec): the photos beside it lie small on either
 * side, a tap on one (or a swipe across the page) steps there, the count tells where it lies among
 * the desk's photos, and a tap on the page's blank space lays it back like the scrim does. Runs in
 * the caller's composition (DeskPhotoPageCall).
 */
@Suppress("UNUSED_PARAMETER")
internal fun deskPhotoPage(
    leftSpec: DeskPhotoSpec,
    centerSpec: DeskPhotoSpec,
    rightSpec: DeskPhotoSpec,
    index: Int,
    count: Int,
    hasPrevious: Boolean,
    hasNext: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onClose: () -> Unit,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    default: Int,
    composer: Composer,
    force: Int
) {
    val content: @Composable () -> Unit = {
        Row(
            modifier = modifier
                .pointerInput(onClose) { detectTapGestures { onClose() } }
                .pointerInput(centerSpec) {
                    var dragged = 0f
                    // A swipe past a fifth of the page moves one photo, leftwards to the next.
                    detectHorizontalDragGestures(onDragStart = { dragged = 0f }, onDragEnd = {
                        if (dragged < -size.width / 5f && hasNext) onIndexChange(index + 1)
                        if (dragged > size.width / 5f && hasPrevious) onIndexChange(index - 1)
                    }) { _, amount -> dragged += amount }
                },
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            DeskPhotoStep(leftSpec, "上一张", hasPrevious, onPrevious)
            Text("${index + 1} / $count", color = Color.White, fontSize = 14.sp)
            DeskPhotoStep(rightSpec, "下一张", hasNext, onNext)
        }
    }
    (content as (Composer, Int) -> Unit)(composer, force)
}

/** One neighbour of the enlarged photo, small with its label; where there is none, its room stays empty. */
@Composable
private fun DeskPhotoStep(spec: DeskPhotoSpec, label: String, shown: Boolean, onClick: () -> Unit) {
    if (!shown) {
        Spacer(Modifier.width(64.dp))
        return
    }
    Column(modifier = Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        PolaroidPhoto(spec.caption, spec.imageUrl, Modifier, 64.dp, true)
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}
