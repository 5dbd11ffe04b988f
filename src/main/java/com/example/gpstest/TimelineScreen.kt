/*
 * Owns the timeline's state as remembered values and hands those states to TimelineScreenContent
 * and the dialogs, which read and write them. Loads run once for each backendBaseUrl and userId
 * pair and again on every resume. Both loads receive days, pageIndex and message, and
 * timelinePages is rebuilt whenever days changes. Page turns go through goToPage, which sets the
 * direction and flip flag before the index, so the effect keyed on pageIndex animates flipProgress
 * from 0 to 1. selectedPhoto and showFullImage drive the detail and full-size dialogs, and
 * showCalendar drives the date picker.
 */
package com.example.gpstest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.request.ImageRequest
import coil.size.Size

/**
 * The photo timeline: loads the user's photos by day, pages them, and opens a photo in detail and
 * then full size, where a long press offers saving it to the pictures.
 */
@Composable
internal fun TimelineScreen(
    backendBaseUrl: String,
    userId: String,
    userName: String,
    userAvatarUri: String,
    activeRoleName: String,
    activeRoleAvatarUri: String,
    onOpenHome: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Passed to both the initial load and the resume load, so the two share one last-load time.
    val lastTimelineLoadAt = remember { mutableStateOf(0L) }
    val days = remember { mutableStateOf(emptyList<TimelineDay>()) }
    val pageIndex = remember { mutableIntStateOf(0) }
    val message = remember { mutableStateOf("") }
    val flipActive = remember { mutableStateOf(false) }
    val flipDirection = remember { mutableStateOf(1f) }
    // Starts at 1, the settled value the flip animates toward, so the first page shows flat
    // without a flip.
    val flipProgress = remember { Animatable(1f) }
    val selectedPhoto = remember { mutableStateOf<TimelinePhotoItem?>(null) }
    val showCalendar = remember { mutableStateOf(false) }
    val showFullImage = remember { mutableStateOf(false) }
    // remember compares keys with equals, so pages are rebuilt only when days holds a list unequal
    // to the previous one.
    val timelinePages = remember(days.value) { buildTimelinePages(days.value) }

    LaunchedEffect(backendBaseUrl, userId) {
        timelineInitialLoad(this, lastTimelineLoadAt, backendBaseUrl, userId, context, days, pageIndex, message)
    }
    // Coming back to the app shows photos made meanwhile.
    DisposableEffect(lifecycleOwner, backendBaseUrl, userId) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A LifecycleEventObserver added while the owner is already resumed receives
                // ON_RESUME right away, so on first composition this load can run alongside the
                // initial one.
                loadTimeline(scope, lastTimelineLoadAt, backendBaseUrl, userId, context, days, pageIndex, message, false)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block's last value must be the DisposableEffectResult that runs when a key changes
        // or the screen leaves composition.
        TimelineObserverDisposable(lifecycleOwner, observer)
    }
    // Each page change that goToPage starts turns the new page in from edge-on.
    LaunchedEffect(pageIndex.intValue) {
        // When the index changes without goToPage setting flipActive, the new page appears with no
        // animation.
        if (flipActive.value) {
            flipProgress.snapTo(0f)
            flipProgress.animateTo(1f, tween(durationMillis = 420, easing = FastOutSlowInEasing))
            flipProgressReset(flipActive, flipProgress.asState())
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        TimelineScreenContent(
            userName = userName,
            userAvatarUri = userAvatarUri,
            activeRoleName = activeRoleName,
            activeRoleAvatarUri = activeRoleAvatarUri,
            timelinePages = timelinePages,
            onOpenHome = onOpenHome,
            onOpenProfile = onOpenProfile,
            messageState = message,
            pageIndexState = pageIndex,
            flipActiveState = flipActive,
            flipProgressState = flipProgress.asState(),
            flipDirectionState = flipDirection,
            selectedPhotoState = selectedPhoto,
            daysState = days,
            showCalendarState = showCalendar,
        )
    }

    if (showCalendar.value) {
        Dialog(onDismissRequest = { showCalendar.value = false }) {
            // selectedDate is the date of the current page's first entry, or empty when there is
            // no such page. A date with no photo entry gives an index of -1, which goToPage
            // ignores, and the dialog still closes. The trailing () invokes the built content
            // object.
            TimelineCalendarDialogContent(
                dates = days.value.map { it.date },
                onDismiss = { showCalendar.value = false },
                selectedDate = timelinePages.getOrNull(pageIndex.intValue)?.firstOrNull()?.date.orEmpty(),
                onSelectDate = { date ->
                    // The first page holding a photo of that day.
                    val target = timelinePages.indexOfFirst { page -> page.any { !it.isSpacer && it.date == date } }
                    goToPage(timelinePages, pageIndex, flipDirection, flipActive, target)
                    showCalendar.value = false
                },
            )()
        }
    }

    val photo = selectedPhoto.value
    if (photo != null) {
        // Closing the detail also clears showFullImage, so reopening a photo starts at the detail
        // view rather than at full size.
        val closeDetail = {
            showFullImage.value = false
            selectedPhoto.value = null
        }
        Dialog(onDismissRequest = closeDetail, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            TimelinePhotoDetailDialogContent(onDismiss = closeDetail, item = photo, showFullImage = showFullImage)()
        }
        // Composed after the detail dialog and only while a photo is selected, so the full-size
        // view stacks above the detail.
        if (showFullImage.value) {
            TimelineFullImageDialog(photo, onDismiss = { showFullImage.value = false })
        }
    }
}

/**
 * The full-size photo with pinch zoom; a long press asks before saving it to the pictures.
 */
@Composable
private fun TimelineFullImageDialog(item: TimelinePhotoItem, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Keyed on item, so each new photo starts with no pending save prompt, at scale 1 and with no
    // offset.
    val showSaveConfirm = remember(item) { mutableStateOf(false) }
    val scale = remember(item) { mutableStateOf(1f) }
    val offset = remember(item) { mutableStateOf(Offset.Zero) }
    // Full resolution, so zooming in stays sharp.
    val originalImageModel = remember(item.imageUrl) { ImageRequest.Builder(context).data(item.imageUrl).size(Size.ORIGINAL).build() }
    // An untitled photo gets "时间轴照片" as its file name hint.
    val saveImage = rememberDeskGalleryImageSaver(imageUrl = item.imageUrl, fileNameHint = item.storyTitle.ifBlank { "时间轴照片" })
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        TimelineFullImageDialogContent(onDismiss, item, showSaveConfirm, scale, offset, originalImageModel)()
    }
    if (showSaveConfirm.value) {
        AlertDialog(
            onDismissRequest = { showSaveConfirm.value = false },
            title = `ComposableSingletons$MainActivityKt`.lambda_40 as @Composable () -> Unit,
            confirmButton = { TimelineFullImageDialogConfirmButton(showSaveConfirm, saveImage)() },
            dismissButton = { TimelineFullImageDialogCancelButton(showSaveConfirm)() },
        )
    }
}

/**
 * Turns to page target, flipping from the side of travel; a target outside the pages or equal to
 * the current page changes nothing.
 */
internal fun goToPage(
    pages: List<List<TimelinePageEntry>>,
    pageIndexState: MutableIntState,
    flipDirectionState: MutableState<Float>,
    flipActiveState: MutableState<Boolean>,
    target: Int,
) {
    // Example: with 5 pages and page 2 current, target 4 sets direction -1 and target 0 sets 1.
    // Targets 2, -1 and 5 return before any state is written.
    if (target !in pages.indices || target == pageIndexState.intValue) return
    flipDirectionState.value = if (target < pageIndexState.intValue) 1f else -1f
    // The flag is set before the index, so the effect keyed on pageIndex already sees it as true
    // when it runs.
    flipActiveState.value = true
    pageIndexState.intValue = target
}
