/*
 * Builds the backend-configured pages in two steps. Each public composable packs its arguments
 * into a call object and invokes it with the current composer. That object calls a run function,
 * which casts a composable lambda to (Composer, Int) -> Unit and runs the page body. The detail
 * and chat pages are thin layers that pick a config, fix some inputs and call
 * RuntimeConfiguredScreen again. RuntimeConfiguredScreen remembers the dialog flags, the recording
 * flag and the story index and hands them to RuntimeConfiguredScreenBoxContent. The rest are the
 * small pieces those pages draw and the helpers that convert between Calendar values, "yyyy-MM-dd"
 * keys and the month-day label.
 */
package com.example.gpstest

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.gpstest.home.ChatPageConversationConfig
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.home.StickyNoteConfig
import com.example.gpstest.home.TodayPagePresetCardConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One backend-configured page (home, today companion, role story or chat, by the config's
 * screenKey). The dialog flags, the recording flag and the story index live here; the config
 * refreshes, the date choice and recording itself go out through the callbacks.
 */
@Composable
fun RuntimeConfiguredScreen(
    homeScreenConfig: HomeScreenConfig,
    showDevTools: Boolean,
    isTrackingEnabled: Boolean,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenRoleStory: () -> Unit,
    selectedDateKey: String = "",
    onSelectCalendarDate: (String) -> Unit = {},
    centerContent: @Composable () -> Unit = {},
    onRefreshHome: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenChat: () -> Unit,
) {
    // The three trailing zeros fill the changed, changed1 and defaults slots; the call object is
    // invoked at once with currentComposer and flag 0.
    RuntimeConfiguredScreenCall(
        homeScreenConfig, showDevTools, isTrackingEnabled, onTapTitle, onOpenDetail, onOpenRoleStory,
        selectedDateKey, onSelectCalendarDate, centerContent,
        onRefreshHome, onOpenGpsTools, onStartTracking, onStopTracking, onOpenStory, onOpenChat,
        0, 0, 0,
    )(currentComposer, 0)
}

/**
 * Target of RuntimeConfiguredScreenCall: the page body, run with the captured
 * parameters in the wrapper's composer.
 */
internal fun runRuntimeConfiguredScreen(
    homeScreenConfig: HomeScreenConfig,
    showDevTools: Boolean,
    isTrackingEnabled: Boolean,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenRoleStory: () -> Unit,
    selectedDateKey: String,
    onSelectCalendarDate: (String) -> Unit,
    centerContent: @Composable () -> Unit,
    onRefreshHome: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenChat: () -> Unit,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    flags: Int,
) {
    // These remembers carry no key, so a page that keeps this composable in place, such as
    // switching between the two detail configs, keeps its dialog flags and story index.
    // todayRecordActive takes the tracking flag only at first composition; later values arrive
    // through the effect below.
    val page: @Composable () -> Unit = {
        val todayRecordActive = remember { mutableStateOf(isTrackingEnabled) }
        val showTodayRecordConfirm = remember { mutableStateOf(false) }
        val showTodayRecordStopConfirm = remember { mutableStateOf(false) }
        val showTodayCalendar = remember { mutableStateOf(false) }
        val roleStoryPageStoryIndex = remember { mutableIntStateOf(0) }
        val roleStoryPageStories = remember(homeScreenConfig.roleStoryPageStory.presetStories) {
            // Keyed on the preset list, the sort reruns only when the config supplies a different
            // list; the comparator fixes the order the story index walks.
            homeScreenConfig.roleStoryPageStory.presetStories.sortedWith(RoleStoryPageStoryStackComparator())
        }
        // Recording can also start or stop elsewhere (desk home, GPS tools, a lost session), so
        // the button follows the engine's status whenever it changes.
        LaunchedEffect(isTrackingEnabled) {
            // The effect reruns only when isTrackingEnabled changes; between those changes nothing
            // in this function writes todayRecordActive.
            applyTodayRecordTracking(todayRecordActive, isTrackingEnabled)
        }
        // A refreshed config may hold fewer stories than the index points past.
        LaunchedEffect(roleStoryPageStories) {
            // The clamp runs in an effect, after the composition that first sees the new list, and
            // again whenever the sorted list object changes.
            clampRoleStoryPageStoryIndex(roleStoryPageStories, roleStoryPageStoryIndex)
        }
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The content builder returns a function of the BoxWithConstraints scope, which is
            // applied to this scope here.
            RuntimeConfiguredScreenBoxContent(
                background = homeScreenConfig.background,
                homeScreenConfig = homeScreenConfig,
                onTapTitle = onTapTitle,
                showDevTools = showDevTools,
                onOpenDetail = onOpenDetail,
                onOpenRoleStory = onOpenRoleStory,
                todayRecordActive = todayRecordActive,
                showTodayRecordStopConfirm = showTodayRecordStopConfirm,
                showTodayRecordConfirm = showTodayRecordConfirm,
                // A blank key means no date is chosen, and the calendar shows today.
                selectedDateKey = selectedDateKey.ifBlank { null },
                onSelectCalendarDate = onSelectCalendarDate,
                showTodayCalendar = showTodayCalendar,
                roleStoryPageStoryIndex = roleStoryPageStoryIndex,
                roleStoryPageStories = roleStoryPageStories,
                centerContent = centerContent,
                // The header row (title and dev chips) shows with the dev tools; the title area
                // stays tappable without it.
                showHeader = showDevTools,
                onRefreshHome = onRefreshHome,
                onOpenGpsTools = onOpenGpsTools,
                onStartTracking = onStartTracking,
                onStopTracking = onStopTracking,
                onOpenStory = onOpenStory,
                onOpenChat = onOpenChat,
            )(this)
        }
    }
    // The lambda runs in the composer and with the flags handed over by the call object.
    @Suppress("UNCHECKED_CAST")
    (page as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * The today companion page, or the role story page when showRoleStory is set. Both show the
 * calendar pill; a date picked on either goes to onSelectCalendarDate.
 */
@Composable
fun RuntimeConfiguredDetailScreen(
    todayCompanionPageConfig: HomeScreenConfig,
    roleStoryPageConfig: HomeScreenConfig,
    showDevTools: Boolean,
    selectedDateKey: String?,
    showRoleStory: Boolean,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenRoleStory: () -> Unit,
    onSelectCalendarDate: (String) -> Unit,
    onRefreshPages: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenChat: () -> Unit,
) {
    // A null date key is packed as an empty string; RuntimeConfiguredScreen later turns a blank
    // key back into null, so null, "" and "  " all reach the box content as no date chosen.
    RuntimeConfiguredDetailScreenCall(
        todayCompanionPageConfig, roleStoryPageConfig, showDevTools, selectedDateKey.orEmpty(), showRoleStory,
        onTapTitle, onOpenDetail, onOpenRoleStory, onSelectCalendarDate,
        onRefreshPages, onOpenGpsTools, onStartTracking, onStopTracking, onOpenStory, onOpenChat,
        0, 0,
    )(currentComposer, 0)
}

/**
 * Target of RuntimeConfiguredDetailScreenCall.
 */
internal fun runRuntimeConfiguredDetailScreen(
    todayCompanionPageConfig: HomeScreenConfig,
    roleStoryPageConfig: HomeScreenConfig,
    showDevTools: Boolean,
    selectedDateKey: String,
    showRoleStory: Boolean,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenRoleStory: () -> Unit,
    onSelectCalendarDate: (String) -> Unit,
    onRefreshPages: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenChat: () -> Unit,
    changed: Int,
    changed1: Int,
    composer: Composer,
    flags: Int,
) {
    // showRoleStory picks which of the two configs is drawn; the page's own remembered state is
    // shared, because both choices call RuntimeConfiguredScreen from the same place.
    val page: @Composable () -> Unit = {
        // The record button is a home module, so these pages never show the recording flag.
        RuntimeConfiguredScreen(
            homeScreenConfig = if (showRoleStory) roleStoryPageConfig else todayCompanionPageConfig,
            showDevTools = showDevTools,
            isTrackingEnabled = false,
            onTapTitle = onTapTitle,
            onOpenDetail = onOpenDetail,
            onOpenRoleStory = onOpenRoleStory,
            selectedDateKey = selectedDateKey,
            onSelectCalendarDate = onSelectCalendarDate,
            onRefreshHome = onRefreshPages,
            onOpenGpsTools = onOpenGpsTools,
            onStartTracking = onStartTracking,
            onStopTracking = onStopTracking,
            onOpenStory = onOpenStory,
            onOpenChat = onOpenChat,
        )
    }
    @Suppress("UNCHECKED_CAST")
    (page as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * The chat page: the chat config's background and footer, with its preset conversation in the
 * page's centre slot. There is no send API, so the conversation is read-only.
 */
@Composable
fun ChatPageScreen(
    chatPageConfig: HomeScreenConfig,
    showDevTools: Boolean,
    isTrackingEnabled: Boolean,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenRoleStory: () -> Unit,
    onRefreshChat: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenChat: () -> Unit,
) {
    // Packs the chat arguments with two zero change words and runs them at once in the current
    // composer.
    ChatPageScreenCall(
        chatPageConfig, showDevTools, isTrackingEnabled,
        onTapTitle, onOpenDetail, onOpenRoleStory, onRefreshChat, onOpenGpsTools,
        onStartTracking, onStopTracking, onOpenStory, onOpenChat,
        0, 0,
    )(currentComposer, 0)
}

/**
 * Target of ChatPageScreenCall.
 */
internal fun runChatPageScreen(
    chatPageConfig: HomeScreenConfig,
    showDevTools: Boolean,
    isTrackingEnabled: Boolean,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenRoleStory: () -> Unit,
    onRefreshChat: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenChat: () -> Unit,
    changed: Int,
    changed1: Int,
    composer: Composer,
    flags: Int,
) {
    // Neither a date key nor a date callback is passed, so their defaults apply: a blank key,
    // which the box content gets as null, and a callback that does nothing.
    val page: @Composable () -> Unit = {
        RuntimeConfiguredScreen(
            homeScreenConfig = chatPageConfig,
            showDevTools = showDevTools,
            isTrackingEnabled = isTrackingEnabled,
            onTapTitle = onTapTitle,
            onOpenDetail = onOpenDetail,
            onOpenRoleStory = onOpenRoleStory,
            centerContent = { ChatPageConversation(chatPageConfig.chatPageConversation) },
            onRefreshHome = onRefreshChat,
            onOpenGpsTools = onOpenGpsTools,
            onStartTracking = onStartTracking,
            onStopTracking = onStopTracking,
            onOpenStory = onOpenStory,
            onOpenChat = onOpenChat,
        )
    }
    @Suppress("UNCHECKED_CAST")
    (page as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * The preset messages in order: the role's on the left, the user's on the right.
 */
@Composable
private fun ChatPageConversation(conversation: ChatPageConversationConfig) {
    // A disabled conversation draws nothing, leaving the centre slot empty.
    if (!conversation.enabled) return
    // Sorted by order and kept until the preset list changes; sortedBy is stable, so messages with
    // equal order keep their list order.
    val messages = remember(conversation.presetMessages) { conversation.presetMessages.sortedBy { it.order } }
    // The bottom padding keeps the last message above the footer image.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 72.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color(0xEFFFFAF3))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The avatar loads by URL over a tinted circle, which shows while it loads or if it
            // fails; with a null contentDescription accessibility services skip it.
            AsyncImage(
                model = conversation.roleAvatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE8E0D0)),
                contentScale = ContentScale.Crop,
            )
            // The name is drawn as given, even when blank.
            Text(text = conversation.roleName, color = Color(0xFF6B4F42), fontWeight = FontWeight.Bold)
        }
        // The message list is capped at 420 dp and scrolls inside itself, so a long conversation
        // keeps the card's height bounded.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 420.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            messages.forEach { message ->
                val fromRole = message.speaker == "role"
                // Any speaker other than exactly "role" is treated as the user and aligned right;
                // widthIn caps each bubble at 260 dp, so longer text wraps.
                Text(
                    text = message.content,
                    modifier = Modifier
                        .align(if (fromRole) Alignment.Start else Alignment.End)
                        .widthIn(max = 260.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (fromRole) Color.White else Color(0xFFDCE8FF))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = Color(0xFF5F493C),
                    fontSize = 15.sp,
                )
            }
        }
    }
}

/**
 * A pill label for the dev-tools header. Because clickable comes after clip, the touch ripple
 * stays inside the pill. The padding after clickable keeps the whole padded area tappable.
 */
@Composable
internal fun DevChip(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0x33FFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Where the page's config came from, and the client's message (for a fallback, why it is one).
 */
@Composable
internal fun ConfigStatusOverlay(config: HomeScreenConfig, modifier: Modifier) {
    // The extra top padding keeps it below the header row and its dev chips.
    Column(
        modifier = modifier
            .padding(top = 64.dp)
            .widthIn(max = 220.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xB3000000))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // A source of exactly "backend" shows 后端配置, and any other value, blank included, shows
        // 本地兜底; for example "home · 后端配置 · v3".
        Text(
            text = "${config.screenKey} · ${if (config.source == "backend") "后端配置" else "本地兜底"} · v${config.version}",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        // The message and base URL lines appear only when non-blank, so a config with neither
        // shows the single summary line.
        if (config.message.isNotBlank()) {
            Text(text = config.message, color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp)
        }
        if (config.backendBaseUrl.isNotBlank()) {
            Text(text = config.backendBaseUrl, color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp)
        }
    }
}

/**
 * The graphicsLayer comes before the background and padding, so the coloured note and its text
 * rotate together by rotationZ degrees; rotation does not change the space the note takes in
 * layout.
 */
@Composable
internal fun StickyNoteCard(modifier: Modifier, config: StickyNoteConfig) {
    // The note turns about its centre, like the role story pieces.
    Box(
        modifier = modifier
            .graphicsLayer { rotationZ = config.text.rotation }
            .background(Color(0xFFFFF0B3), RoundedCornerShape(4.dp))
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The note's font size goes through runtimeStableSp, as the card story text below does.
        Text(
            text = config.text.content,
            color = Color(0xFF6B4F42),
            fontSize = runtimeStableSp(config.text.fontSize),
            style = TightTextStyle,
        )
    }
}

/**
 * The size comes from the caller's modifier; clickable after clip keeps the ripple inside the
 * pill, and maxLines = 1 keeps a long label on one line.
 */
@Composable
internal fun TodayPageCalendarPill(modifier: Modifier, dateText: String, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0xEFFFFAF3))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = dateText, color = Color(0xFF6B4F42), fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * A card's media, title and story, opened from the today companion page's card stack.
 */
@Composable
internal fun TodayPageCardPreviewDialog(card: TodayPagePresetCardConfig, onDismiss: () -> Unit) {
    // An outside tap, back and the confirm button all call onDismiss, so the caller decides when
    // the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = `ComposableSingletons$MainActivityKt`.lambda_32 as @Composable RowScope.() -> Unit) },
        title = { Text(card.title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Media shows only when imageUrl is non-blank; a card with only imageLink shows no
                // picture.
                if (!card.imageUrl.isNullOrBlank()) {
                    // For a video with a link, the link is the preview picture and imageUrl is the
                    // direct fallback; otherwise imageUrl fills both. For example, "video/mp4"
                    // with both set previews the link.
                    CardMediaSurface(
                        previewUrl = if (card.imageMimeType?.startsWith("video/") == true && card.imageLink != null) card.imageLink else card.imageUrl,
                        directUrl = card.imageUrl,
                        mimeType = card.imageMimeType,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 160.dp, max = 220.dp)
                            .clip(RoundedCornerShape(16.dp)),
                    )
                }
                // A blank subtitle adds no line, so the spacing between media and story stays
                // even.
                if (card.subtitle.isNotBlank()) {
                    Text(text = card.subtitle, color = Color(0xFF7D6454), fontSize = 13.sp)
                }
                // Line height is 1.55 times the story font size; for example a size of 16 gives
                // 24.8.
                Text(
                    text = card.storyContent,
                    color = Color(0xFF5F493C),
                    fontSize = runtimeStableSp(card.storyFontSize),
                    lineHeight = runtimeStableSp(card.storyFontSize * 1.55f),
                )
            }
        },
    )
}

/**
 * A card's picture. A video shows its preview picture (the card's link) with a play mark; the
 * pages do not play it.
 */
@Composable
internal fun CardMediaSurface(
    previewUrl: String?,
    directUrl: String?,
    mimeType: String?,
    contentScale: ContentScale,
    modifier: Modifier,
) {
    // The tinted background shows while the image loads or if it fails.
    Box(modifier = modifier.background(Color(0xFFE8E0D0)), contentAlignment = Alignment.Center) {
        // previewUrl wins; directUrl is used only when previewUrl is null, not when it is blank.
        AsyncImage(
            model = previewUrl ?: directUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
        )
        // The play mark depends only on the mime type, not on which URL loaded.
        if (mimeType?.startsWith("video/") == true) {
            Text(text = "▶", color = Color.White, fontSize = 28.sp)
        }
    }
}

/**
 * The key the screens API takes as ?date=, for example "2026-08-06".
 */
internal fun toDateKey(calendar: Calendar): String = String.format(
    Locale.US,
    "%04d-%02d-%02d",
    calendar.get(Calendar.YEAR),
    calendar.get(Calendar.MONTH) + 1,
    calendar.get(Calendar.DAY_OF_MONTH),
)

/**
 * "2026-08-06" becomes "8月6日"; a key that does not parse is shown as it is.
 */
internal fun toDisplayDateLabel(dateKey: String): String {
    // A key that fails to parse comes back unchanged as the label.
    val calendar = fromDateKey(dateKey) ?: return dateKey
    // Calendar months count from 0, so "2026-08-06" gives 7 + 1 = 8 and day 6, and the label is
    // "8月6日".
    return "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日"
}

/**
 * Parses strictly: with leniency off, "2026-02-30" gives null instead of rolling over into March.
 * A new formatter is built on each call, so no formatter instance is shared between callers.
 */
internal fun fromDateKey(dateKey: String): Calendar? {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    // runCatching turns a parse failure into null; parse reads from the start of the string and
    // does not require the whole key to be consumed.
    val date = runCatching { format.parse(dateKey) }.getOrNull() ?: return null
    // The result is a Calendar in the default time zone set to that date's midnight, in the same
    // zone the formatter parsed in.
    return Calendar.getInstance().apply { time = date }
}
