package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A time pill over the desk buttons. With markers (the invite queue) a row of dots, one per task,
 * spreads over markerSpacing under it.
 */
@Composable
internal fun CompanionTimePill(text: String, scale: Float, modifier: Modifier = Modifier, markerCount: Int = 0, markerSpacing: Dp = 0.dp) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp * scale)) {
        Text(
            text = text,
            modifier = Modifier.background(Color.White.copy(alpha = 0.84f), RoundedCornerShape(50)).padding(horizontal = 12.dp * scale, vertical = 5.dp * scale),
            color = Color(0xFF5A3A30),
            fontSize = (11 * scale).sp
        )
        if (markerCount > 0) {
            Row(modifier = Modifier.width(markerSpacing * scale), horizontalArrangement = Arrangement.SpaceEvenly) {
                repeat(markerCount) { Box(modifier = Modifier.size(6.dp * scale).background(Color(0xFF6D64FF), CircleShape)) }
            }
        }
    }
}

/**
 * The backend's short label of the next event, else its time (marked when it is tomorrow), else
 * nothing.
 */
internal fun nextCompanionEventShortText(event: NextCompanionEvent): String {
    if (event.shortLabel.isNotBlank()) return event.shortLabel
    if (event.dueAt <= 0L) return ""
    val time = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(event.dueAt))
    return if (event.isTomorrow) "明天 $time" else "下次 $time"
}

/**
 * When the earliest invite is expected; blank when nothing is expected.
 */
internal fun inviteEstimatedTimeText(estimatedAt: Long): String {
    if (estimatedAt <= 0L) return ""
    return "预计 " + SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(estimatedAt)) + " 出图"
}
