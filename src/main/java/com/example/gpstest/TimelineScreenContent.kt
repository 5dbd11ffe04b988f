/*
 * Draws the timeline screen inside a BoxWithConstraints as stacked layers: a cropped background
 * image, a faint gradient wash, the desk header, then either a message or the current photo page,
 * and finally the page controls and bottom navigation. Later children draw above earlier ones, so
 * the controls and navigation sit over the photo page. State arrives as holders owned by the
 * caller. The photo page reads the page index and flip states. Taps write the selected photo and
 * calendar visibility, and page turns hand the index and flip states to goToPage. Vertical spacing
 * scales with the available height.
 */
package com.example.gpstest

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tortelio.limiworld.R

/**
 * At a maxHeight of 700dp, layoutScale is 700/820 ≈ 0.854. Heights of 820dp or more give 1.
 * Anything below about 689dp is held at 0.84.
 */
@Composable
internal fun BoxWithConstraintsScope.TimelineScreenContent(
    userName: String,
    userAvatarUri: String,
    activeRoleName: String,
    activeRoleAvatarUri: String,
    timelinePages: List<List<TimelinePageEntry>>,
    onOpenHome: () -> Unit,
    onOpenProfile: () -> Unit,
    messageState: MutableState<String>,
    pageIndexState: MutableIntState,
    flipActiveState: MutableState<Boolean>,
    flipProgressState: State<Float>,
    flipDirectionState: MutableState<Float>,
    selectedPhotoState: MutableState<TimelinePhotoItem?>,
    daysState: MutableState<List<TimelineDay>>,
    showCalendarState: MutableState<Boolean>,
) {
    // Layout scale for screens shorter than 820dp, clamped to [0.84, 1]
    val layoutScale = (maxHeight / 820.dp).coerceIn(0.84f, 1f)
    // Drawn first, so every later child lies on top of it.
    Image(
        painter = painterResource(R.drawable.desk_home_background),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.04f),
                        Color(0xFFFFE7D5).copy(alpha = 0.12f),
                        Color(0xFF5A2D1E).copy(alpha = 0.06f),
                    ),
                ),
            ),
    )

    DeskHeader(
        userName = userName,
        userAvatarUri = userAvatarUri,
        activeRoleName = activeRoleName,
        activeRoleAvatarUri = activeRoleAvatarUri,
        onOpenProfile = onOpenProfile,
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
    )

    // Any non-blank message, such as a load error or the no-photos notice, replaces the photo page
    // entirely. The controls and navigation below still show.
    if (messageState.value.isNotBlank()) {
        Text(
            text = messageState.value,
            color = Color(0xFF6B4F42),
            fontSize = 14.sp,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 28.dp),
        )
    } else {
        // getOrNull returns null when there are no pages or the index is out of range, so nothing
        // is drawn instead of throwing.
        timelinePages.getOrNull(pageIndexState.intValue)?.let { page ->
            val topPadding = maxHeight * 0.35f
            // Example at 700dp: topPadding is 245dp and bottomReserved is 214 × 0.854 ≈ 182.7dp.
            val bottomReserved = 214.dp * layoutScale
            // Continuing the example, 700 − 245 − 182.7 ≈ 272.3dp, which is above the 238dp floor.
            // On very short screens the floor keeps the card at 34% of the height.
            val maxHeightForCard = (maxHeight - topPadding - bottomReserved).coerceAtLeast(maxHeight * 0.34f)
            // When no flip is running, progress is 1 and the page is drawn at rest. Otherwise it
            // follows the flip animation.
            val progress = if (flipActiveState.value) flipProgressState.value else 1f
            TimelinePhotoPage(
                page = page,
                progress = progress,
                direction = flipDirectionState.value,
                onOpenPhoto = { selectedPhotoState.value = it },
                modifier = Modifier
                    .offset(y = topPadding)
                    .size(
                        width = maxWidth,
                        height = maxHeightForCard,
                    )
                    .padding(horizontal = 36.dp),
            )
        }
    }

    // Forward means a lower index, toward newer days, since page 0 holds the latest photos.
    val canGoForward = pageIndexState.intValue > 0
    // With no pages, lastIndex is −1, so both directions are disabled.
    val canGoBackward = pageIndexState.intValue < timelinePages.lastIndex
    // The label is the date of the page's first entry, or an empty string when there is no page.
    val label = timelinePages.getOrNull(pageIndexState.intValue)?.firstOrNull()?.date.orEmpty()
    // The calendar only opens once some days have been loaded.
    TimelinePageControls(
        canGoForward = canGoForward,
        canGoBackward = canGoBackward,
        label = label,
        onOpenCalendar = { if (daysState.value.isNotEmpty()) showCalendarState.value = true },
        onGoForward = { goToPage(timelinePages, pageIndexState, flipDirectionState, flipActiveState, pageIndexState.intValue - 1) },
        onGoBackward = { goToPage(timelinePages, pageIndexState, flipDirectionState, flipActiveState, pageIndexState.intValue + 1) },
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 150.dp * layoutScale),
    )
    // The timeline tab is already shown, so its callback does nothing.
    ProfileBottomNav(
        selectedTab = "timeline",
        onOpenHome = onOpenHome,
        onOpenTimeline = {},
        onOpenProfile = onOpenProfile,
        modifier = Modifier.align(Alignment.BottomCenter),
    )
}
