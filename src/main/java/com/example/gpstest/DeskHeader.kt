package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The page header: the user's avatar and name on the left, the active role on the right. The desk
 * passes the role switcher and takes the role avatar's bounds (for the onboarding); the timeline
 * passes only onOpenProfile, so the other callbacks default to doing nothing.
 */
@Composable
internal fun DeskHeader(
    userName: String,
    userAvatarUri: String,
    activeRoleName: String,
    activeRoleAvatarUri: String,
    modifier: Modifier = Modifier,
    onOpenProfile: () -> Unit = {},
    onOpenRoleSwitcher: () -> Unit = {},
    onRoleAvatarBoundsChanged: (Rect) -> Unit = {},
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.clickable { onOpenProfile() },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DeskHeaderAvatar(userAvatarUri, userName, Modifier)
            Text(text = userName, color = Color(0xFF5A3A30), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = activeRoleName, color = Color(0xFF8A675E), fontSize = 13.sp)
            DeskHeaderAvatar(
                activeRoleAvatarUri,
                activeRoleName,
                Modifier
                    .onGloballyPositioned { onRoleAvatarBoundsChanged(it.boundsInRoot()) }
                    .clickable { onOpenRoleSwitcher() },
            )
        }
    }
}

/**
 * A round avatar; without an image it shows the name's first character on a plain disc.
 */
@Composable
private fun DeskHeaderAvatar(uri: String, name: String, modifier: Modifier) {
    Box(
        modifier = modifier.size(40.dp).clip(CircleShape).background(Color(0xFFFFD4C5)),
        contentAlignment = Alignment.Center,
    ) {
        if (uri.isNotBlank()) {
            AsyncImage(model = uri, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Text(text = name.take(1), color = Color(0xFF6F5048), fontSize = 16.sp)
        }
    }
}
