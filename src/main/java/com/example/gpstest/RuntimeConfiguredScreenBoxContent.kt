/*
 * Lays out one configurable screen inside a BoxWithConstraints: a tinted background image sized
 * from the available width, a header row, caller-supplied content, widgets placed by fractional
 * frames, confirm dialogs and an image footer with tap hotspots. Sizes flow from the scope's max
 * width and height into a background rectangle. Each positioned widget maps its frame's x and
 * width against the screen width, and its y and height against that rectangle, so widgets follow
 * the artwork rather than the screen. Which widgets appear is decided by comparing
 * homeScreenConfig.screenKey with "home", "today_companion_page" and "role_story_page". Dialog
 * flags, the recording state and the story index live in MutableState holders owned by the caller,
 * so taps here write state the caller also sees, and the next composition reads it back.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.gpstest.home.HomeBackgroundConfig
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.home.RoleStoryPagePresetStoryConfig
import java.util.Calendar

/**
 * Holds configuration, callbacks and the caller's state holders, and no other fields. Invoking the
 * same instance again therefore reflects the current values of the MutableState fields. The
 * Boolean holders are read here to decide which dialogs show, and written from click handlers.
 */
internal class RuntimeConfiguredScreenBoxContent(
    private val background: HomeBackgroundConfig,
    private val homeScreenConfig: HomeScreenConfig,
    private val onTapTitle: () -> Unit,
    private val showDevTools: Boolean,
    private val onOpenDetail: () -> Unit,
    private val onOpenRoleStory: () -> Unit,
    private val todayRecordActive: MutableState<Boolean>,
    private val showTodayRecordStopConfirm: MutableState<Boolean>,
    private val showTodayRecordConfirm: MutableState<Boolean>,
    private val selectedDateKey: String?,
    private val onSelectCalendarDate: ((String) -> Unit)?,
    private val showTodayCalendar: MutableState<Boolean>,
    private val roleStoryPageStoryIndex: MutableIntState,
    private val roleStoryPageStories: List<RoleStoryPagePresetStoryConfig>,
    private val centerContent: @Composable () -> Unit,
    private val showHeader: Boolean,
    private val onRefreshHome: () -> Unit,
    private val onOpenGpsTools: () -> Unit,
    private val onStartTracking: () -> Unit,
    private val onStopTracking: () -> Unit,
    private val onOpenStory: () -> Unit,
    private val onOpenChat: () -> Unit,
) {
    /**
     * Called as content(scope) from a BoxWithConstraints. Only the scope's maxWidth and maxHeight
     * are used, so the layout follows the incoming constraints, not any measured child size.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val maxWidth = scope.maxWidth
        val maxHeight = scope.maxHeight
        // Each configured aspect ratio is handed to safePositiveOr together with a literal. Both
        // ratios act as height over width, since each is multiplied by maxWidth to give a height.
        val backgroundAspectRatio = safePositiveOr(background.aspectRatio, 2.2296295f)
        val footerHeightRaw = maxWidth * safePositiveOr(homeScreenConfig.bottomNav.aspectRatio, 0.2222222f)
        val backgroundHeightRaw = maxWidth * backgroundAspectRatio
        // Worked example: maxWidth 400dp, maxHeight 800dp, a bottom nav ratio of 0.25 and a
        // background ratio of 1.5 give a 100dp footer, a 600dp background, a 50dp overlap and a
        // background top of 800 - 600 - 50 = 150dp.
        val footerOverlap = footerHeightRaw / 2
        // The background ends half a footer height above the bottom of the screen.
        val backgroundTopRaw = maxHeight - backgroundHeightRaw - footerOverlap
        // Every offset and size below is built from these four sanitised values, never from the
        // raw ones.
        val screenWidth = safeNonNegative(maxWidth)
        val footerHeight = safeNonNegative(footerHeightRaw)
        val backgroundHeight = safeNonNegative(backgroundHeightRaw)
        // backgroundTop only goes through safeFinite and may be negative: with a background ratio
        // of 2 in the example above, the image is 800dp tall and starts at -50dp, partly above the
        // screen.
        val backgroundTop = safeFinite(backgroundTopRaw)
        // Children of this Box paint in declaration order, so later items sit above earlier ones:
        // base colour, image, dim layer, title hotspot, header column, positioned widgets and
        // finally the footer.
        Box(modifier = Modifier.fillMaxSize()) {
            // Solid base colour that shows wherever the background image does not reach, including
            // when no image URL is configured.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF6F1E8)),
            )

            if (!background.imageUrl.isNullOrBlank()) {
                // FillBounds stretches the image to exactly screenWidth by backgroundHeight, so
                // the artwork keeps the configured ratio only if the source image matches it. The
                // vertical offset comes from backgroundTop at placement time.
                AsyncImage(
                    model = background.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .offset { IntOffset(0, backgroundTop.roundToPx()) }
                        .size(width = screenWidth, height = backgroundHeight),
                    alignment = Alignment.TopStart,
                    contentScale = ContentScale.FillBounds,
                )
            }
            // Full-screen black layer over the image with overlayAlpha clamped: for example 1.4
            // draws opaque black and -0.2 draws nothing.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = background.overlayAlpha.coerceIn(0f, 1f))),
            )
            // Invisible 88 by 56 dp tap target below the status bar that calls onTapTitle. It
            // exists even when showHeader is false, so the title tap still works without the
            // visible header.
            Box(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = 8.dp)
                    .size(width = 88.dp, height = 56.dp)
                    .align(Alignment.TopStart)
                    .clickable { onTapTitle() },
            )
            // With two children and SpaceBetween, the header column sits at the top and
            // centerContent is pushed to the bottom edge inside the 24dp padding.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // When showHeader is false this column stays empty but still takes the first slot
                // of the outer SpaceBetween.
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    if (showHeader) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "LIMI",
                                modifier = Modifier.clickable { onTapTitle() },
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineLarge,
                            )
                            // The two dev chips, which call onRefreshHome and onOpenGpsTools,
                            // appear only with showDevTools, at the right end of the header row.
                            if (showDevTools) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                    modifier = Modifier,
                                ) {
                                    DevChip("刷新配置", onRefreshHome)
                                    DevChip("开发工具", onOpenGpsTools)
                                }
                            }
                        }
                    }
                }
                centerContent()
            }
            // Also shown only with showDevTools: a config status overlay pinned to the top-right
            // corner, drawn above the header column.
            if (showDevTools) ConfigStatusOverlay(
                homeScreenConfig,
                Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 12.dp, end = 12.dp),
            )
            val companionIntro = homeScreenConfig.todayCompanionIntro
            // Every positioned widget below follows this pattern: it appears only for its screen
            // key, when enabled and when its frame passes isRenderable, and its offset and size
            // come from the frame fractions. Example with the 400dp width, 150dp top and 600dp
            // height from above: a frame of x 0.1, y 0.5, width 0.5 and height 0.2 puts the card
            // at (40dp, 450dp) with a size of 200 by 120 dp. Tapping this card calls onOpenDetail.
            if (homeScreenConfig.screenKey == "home" && companionIntro.enabled && companionIntro.frame.isRenderable()) {
                TodayCompanionIntroCard(
                    modifier = Modifier
                        .offset {
                            // This lambda runs at placement time and turns the dp results into
                            // whole pixels with roundToPx.
                            IntOffset(
                                x = (screenWidth * companionIntro.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * companionIntro.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * companionIntro.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * companionIntro.frame.height.safeFraction()),
                        )
                        .clickable { onOpenDetail() },
                    config = companionIntro,
                )
            }
            val roleStoryIntro = homeScreenConfig.roleStoryIntro
            if (homeScreenConfig.screenKey == "home" && roleStoryIntro.enabled && roleStoryIntro.frame.isRenderable()) {
                // Tapping re-checks screenKey inside the click handler before calling
                // onOpenRoleStory.
                RoleStoryIntroCard(
                    modifier = Modifier
                        .offset {
                            IntOffset(
                                x = (screenWidth * roleStoryIntro.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * roleStoryIntro.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * roleStoryIntro.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * roleStoryIntro.frame.height.safeFraction()),
                        )
                        .clickable {
                            if (homeScreenConfig.screenKey == "home") {
                                onOpenRoleStory()
                            }
                        },
                    config = roleStoryIntro,
                )
            }
            val stickyNote = homeScreenConfig.stickyNote
            if (homeScreenConfig.screenKey == "home" && stickyNote.enabled && stickyNote.frame.isRenderable()) {
                // Unlike the two intro cards, the sticky note gets no click handler here.
                StickyNoteCard(
                    modifier = Modifier
                        .offset {
                            IntOffset(
                                x = (screenWidth * stickyNote.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * stickyNote.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * stickyNote.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * stickyNote.frame.height.safeFraction()),
                        ),
                    config = stickyNote,
                )
            }
            val todayRecordButton = homeScreenConfig.todayRecordButton
            if (homeScreenConfig.screenKey == "home" && todayRecordButton.enabled && todayRecordButton.frame.isRenderable()) {
                // Reading todayRecordActive.value during composition makes this block recompose
                // when recording starts or stops, switching between activeText and idleText.
                val recordText = if (todayRecordActive.value) {
                    todayRecordButton.activeText
                } else {
                    todayRecordButton.idleText
                }
                // A tap never changes the recording state directly. While recording is active it
                // raises the stop-confirm flag, and otherwise the start-confirm flag; the dialogs
                // further down react to those flags.
                TodayRecordButton(
                    modifier = Modifier
                        .offset {
                            IntOffset(
                                x = (screenWidth * todayRecordButton.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * todayRecordButton.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * todayRecordButton.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * todayRecordButton.frame.height.safeFraction()),
                        ),
                    text = recordText,
                    fontSize = todayRecordButton.fontSize,
                    dotFrame = todayRecordButton.dotFrame,
                    active = todayRecordActive.value,
                    onClick = {
                        if (todayRecordActive.value) {
                            showTodayRecordStopConfirm.value = true
                        } else {
                            showTodayRecordConfirm.value = true
                        }
                    },
                )
            }
            val todayPageCalendar = homeScreenConfig.todayPageCalendar
            // The calendar pill and its dialog share this flag, so both are limited to the
            // companion page and the role story page.
            val canShowTodayCalendar = homeScreenConfig.screenKey == "today_companion_page" || homeScreenConfig.screenKey == "role_story_page"
            if (canShowTodayCalendar && todayPageCalendar.enabled && todayPageCalendar.frame.isRenderable()) {
                // The pill shows selectedDateKey, or today's key built from Calendar.getInstance()
                // in the default time zone when none is selected, formatted by toDisplayDateLabel.
                TodayPageCalendarPill(
                    modifier = Modifier
                        .offset {
                            IntOffset(
                                x = (screenWidth * todayPageCalendar.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * todayPageCalendar.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * todayPageCalendar.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * todayPageCalendar.frame.height.safeFraction()),
                        ),
                    dateText = toDisplayDateLabel(selectedDateKey ?: toDateKey(Calendar.getInstance())),
                    onClick = {
                        if (onSelectCalendarDate != null) {
                            // The dialog opens only when a date callback exists; without one a tap
                            // has no effect.
                            showTodayCalendar.value = true
                        }
                    },
                )
            }
            val todayPageCards = homeScreenConfig.todayPageCards
            // Cards appear only on the companion page, while the story stack below appears only on
            // the role story page.
            if (homeScreenConfig.screenKey == "today_companion_page" && todayPageCards.enabled && todayPageCards.frame.isRenderable()) {
                TodayPageCardsStack(
                    modifier = Modifier
                        .offset {
                            IntOffset(
                                x = (screenWidth * todayPageCards.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * todayPageCards.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * todayPageCards.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * todayPageCards.frame.height.safeFraction()),
                        ),
                    config = todayPageCards,
                )
            }
            val roleStoryPageStory = homeScreenConfig.roleStoryPageStory
            if (homeScreenConfig.screenKey == "role_story_page" && roleStoryPageStory.enabled && roleStoryPageStory.frame.isRenderable()) {
                // The stack gets the current index from the shared MutableIntState. onPrevious
                // stops at 0, and onNext stops at the last index of roleStoryPageStories. Example
                // with three stories: from index 2, next gives 3, which is coerced back to 2. With
                // an empty list the upper bound is coerced to 0, so the index stays at 0.
                RoleStoryPageStoryStack(
                    modifier = Modifier
                        .offset {
                            IntOffset(
                                x = (screenWidth * roleStoryPageStory.frame.x.safeFraction()).roundToPx(),
                                y = (backgroundTop + backgroundHeight * roleStoryPageStory.frame.y.safeFraction()).roundToPx(),
                            )
                        }
                        .size(
                            width = safeNonNegative(screenWidth * roleStoryPageStory.frame.width.safeFraction()),
                            height = safeNonNegative(backgroundHeight * roleStoryPageStory.frame.height.safeFraction()),
                        ),
                    config = roleStoryPageStory,
                    storyIndex = roleStoryPageStoryIndex.intValue,
                    onPrevious = {
                        roleStoryPageStoryIndex.intValue = (roleStoryPageStoryIndex.intValue - 1).coerceAtLeast(0)
                    },
                    onNext = {
                        roleStoryPageStoryIndex.intValue = (roleStoryPageStoryIndex.intValue + 1)
                            .coerceAtMost((roleStoryPageStories.size - 1).coerceAtLeast(0))
                    },
                )
            }
            // The dialog needs both the flag and an allowed screen, so a flag left true on another
            // screen shows nothing there. Choosing a date closes the dialog before forwarding the
            // key. If onSelectCalendarDate is null, the key is dropped.
            if (showTodayCalendar.value && canShowTodayCalendar) {
                TodayPageCalendarDialog(
                    initialDate = selectedDateKey ?: toDateKey(Calendar.getInstance()),
                    onDismiss = { showTodayCalendar.value = false },
                    onDateSelected = { dateKey ->
                        showTodayCalendar.value = false
                        onSelectCalendarDate?.invoke(dateKey)
                    },
                )
            }
            // The start confirmation renders only on the home screen. Dismissing it clears only
            // its own flag and leaves todayRecordActive untouched. The confirm button receives the
            // dialog flag, onStartTracking and todayRecordActive.
            if (showTodayRecordConfirm.value && homeScreenConfig.screenKey == "home") {
                AlertDialog(
                    onDismissRequest = { showTodayRecordConfirm.value = false },
                    confirmButton = {
                        StartTrackingConfirmButton(showTodayRecordConfirm, onStartTracking, todayRecordActive)
                    },
                    dismissButton = {
                        DismissTodayRecordConfirmButton(showTodayRecordConfirm)
                    },
                    title = { Text("要开始记录了吗？") },
                    text = { Text("开始后会采集定位和站点数据，并显示状态栏通知。") },
                )
            }
            // Same shape as the start dialog, wired to the stop-confirm flag and onStopTracking.
            if (showTodayRecordStopConfirm.value && homeScreenConfig.screenKey == "home") {
                AlertDialog(
                    onDismissRequest = { showTodayRecordStopConfirm.value = false },
                    confirmButton = {
                        StopTrackingConfirmButton(showTodayRecordStopConfirm, onStopTracking, todayRecordActive)
                    },
                    dismissButton = {
                        DismissTodayRecordStopConfirmButton(showTodayRecordStopConfirm)
                    },
                    title = { Text("要停止记录了吗？") },
                    text = { Text("停止后会结束当前记录状态并取消常驻通知。") },
                )
            }
            // The footer and both hotspots exist only when a bottom nav image URL is configured.
            // Without one, onOpenStory and onOpenChat are never reached from this screen.
            if (!homeScreenConfig.bottomNav.imageUrl.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                ) {
                    // FillWidth scales the image to the full width, and its height is forced to
                    // footerHeight. This is the same value that set the background's overlap, so
                    // the footer's upper half covers the lower end of the background.
                    AsyncImage(
                        model = homeScreenConfig.bottomNav.imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(footerHeight)
                            .align(Alignment.BottomCenter),
                        contentScale = ContentScale.FillWidth,
                    )
                    // Both hotspot overlays receive the same full footer box and differ only in
                    // their hotspot config and callback. The chat overlay is declared second, so
                    // it is drawn above the story overlay.
                    HotspotOverlay(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(footerHeight),
                        homeScreenConfig.bottomNav.storyHotspot,
                        onOpenStory,
                    )
                    HotspotOverlay(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(footerHeight),
                        homeScreenConfig.bottomNav.chatHotspot,
                        onOpenChat,
                    )
                }
            }
        }
    }
}
