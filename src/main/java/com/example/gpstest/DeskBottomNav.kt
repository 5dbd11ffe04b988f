/*
 * Draws a rounded bar of three scaled icons, and a tap on an icon calls onHome, onHistory or
 * onProfile. Only the profile icon reports its bounds, in root coordinates. It does so after each
 * placement, so the receiver gets a fresh Rect whenever the bar moves or resizes.
 */
package com.example.gpstest

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tortelio.limiworld.R

/**
 * 桌面底部导航：首页（当前页）、时间轴、我的。
 */
@Composable
internal fun DeskBottomNav(
    modifier: Modifier,
    scale: Float,
    onHome: () -> Unit,
    onHistory: () -> Unit,
    onProfile: () -> Unit,
    onProfileNavBoundsChanged: (Rect) -> Unit
) {
    // The order of modifiers matters here. The clip comes before the background, so the fill takes
    // the rounded shape. The padding comes after it, so the fill reaches under the padding. Every
    // size is multiplied by scale: at scale 0.8 the corner radius is 22.4dp and the gap between
    // icons is 27.2dp.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(28.dp * scale))
            .background(Color(0xF2FFFBF6))
            .padding(horizontal = 22.dp * scale, vertical = 8.dp * scale),
        horizontalArrangement = Arrangement.spacedBy(34.dp * scale),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The desk is the home tab, so its icon is always the selected one.
        Image(
            painter = painterResource(R.drawable.nav_home_selected),
            contentDescription = "首页",
            modifier = Modifier.size(36.dp * scale).clickable(onClick = onHome)
        )
        // The bar takes no selected-tab parameter, so the timeline icon always draws with its
        // normal drawable.
        Image(
            painter = painterResource(R.drawable.nav_timeline_normal),
            contentDescription = "时间轴",
            modifier = Modifier.size(36.dp * scale).clickable(onClick = onHistory)
        )
        // Its bounds let the first-login tutorial point at "我的".
        Image(
            painter = painterResource(R.drawable.nav_profile_normal),
            contentDescription = "我的",
            modifier = Modifier
                .size(36.dp * scale)
                .onGloballyPositioned { onProfileNavBoundsChanged(it.boundsInRoot()) }
                .clickable(onClick = onProfile)
        )
    }
}
