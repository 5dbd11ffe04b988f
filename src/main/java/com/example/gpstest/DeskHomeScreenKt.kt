/*
 * Builds the desk home screen and the small helpers around it. DeskHomeScreen passes its arguments
 * to DeskHomeScreenContentCall and runs the result in the current composition.
 * DeskHomeScreenContent keeps every piece of desk state in remembered MutableState holders and
 * seeds the task fields from the "desk_home_prefs" SharedPreferences. It starts effects that load,
 * poll and persist that state, draws DeskHomeScreenBody, and shows whichever dialogs have their
 * flags raised. The same holders are passed by reference to every helper and result handler, so
 * any of them can change the screen just by writing a value. The DeskHomeScreenKt object holds
 * untyped targets that cast their arguments back before running the real composable or action.
 */
package com.example.gpstest

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.example.gpstest.location.BackendConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the picked image into memory and passes the bytes to uploadInviteImage under one fixed
 * file name. A stream that cannot be opened, or an image with no bytes, stops here with a message
 * in forceRouteMessage, and no upload is attempted.
 */
private suspend fun pickInviteImage(
    context: Context,
    uri: Uri,
    forceRouteMessage: MutableState<String>,
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    userId: String,
    pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>,
    activeTaskType: MutableState<String>,
    activeTaskTriggeredAt: MutableState<Long>,
    inviteTaskRunning: MutableState<Boolean>,
    unreadTaskError: MutableState<Boolean>,
    forceRouteStatus: MutableState<ForceRouteTaskStatus?>,
    lastTaskDetail: MutableState<String>,
    testModeEnabled: MutableState<Boolean>,
    activeInviteSceneRecordId: MutableState<Int>,
    dismissedInviteSceneRecordId: MutableState<Int>,
    inviteQueueStatus: MutableState<InviteQueueStatus>
) {
    // The read runs on Dispatchers.IO because reading from a content resolver blocks. `use` closes
    // the stream even if readBytes throws. A null stream from openInputStream makes the whole
    // block yield null, and the next check handles that.
    val bytes = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }
    // A null result and a zero-length result are treated the same. The user sees a message asking
    // them to choose again, and the function returns before any upload.
    if (bytes == null || bytes.isEmpty()) {
        forceRouteMessage.value = "没有读取到照片内容，请重新选择"
        return
    }
    // Every picked image is passed on under this one name, whatever the source file was called.
    val fileName = "invite-photo.jpg"
    // Every state holder is handed on, so the upload can update the task, queue and error state
    // that the desk reads directly.
    uploadInviteImage(
        coroutineScope,
        backendBaseUrl,
        userId,
        context,
        forceRouteMessage,
        pendingInviteEstimates,
        activeTaskType,
        activeTaskTriggeredAt,
        inviteTaskRunning,
        unreadTaskError,
        forceRouteStatus,
        lastTaskDetail,
        testModeEnabled,
        activeInviteSceneRecordId,
        dismissedInviteSceneRecordId,
        inviteQueueStatus,
        fileName,
        bytes
    )
}

/**
 * Fetches the desk photos and publishes them to deskPhotos. The desk photo call must succeed
 * first, but the event map's photo items replace its list whenever there are any. With animated
 * set, the list swap is wrapped in a stack-and-unstack of photosStacked. Failures only set
 * forceRouteMessage and leave the current photos in place.
 */
private suspend fun refreshDeskPhotos(
    backendBaseUrl: String,
    userId: String,
    authToken: String,
    animated: Boolean,
    context: Context,
    forceRouteMessage: MutableState<String>,
    photosStacked: MutableState<Boolean>,
    deskPhotos: MutableState<List<DeskPhotoSpec>>
) {
    // ifBlank treats whitespace as missing. For example, "  " falls back to the URL stored in
    // BackendConfigStore.
    val effectiveDeskPhotoBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    // If both the argument and the stored URL are blank, no network call is made.
    if (effectiveDeskPhotoBaseUrl.isBlank()) {
        forceRouteMessage.value = "还没有后端地址，无法刷新照片"
        return
    }
    // This result acts as a gate: when it is not ok, its message is shown and the event-map items
    // are not fetched at all.
    val result = DeskPhotoClient.getPhotos(effectiveDeskPhotoBaseUrl, userId)
    if (!result.ok) {
        forceRouteMessage.value = result.message
        return
    }
    val eventItems = EventMapClient.getPhotoItems(effectiveDeskPhotoBaseUrl, authToken)
    // Event items take precedence. For example, 3 event items and 5 desk photos show the 3; 0
    // event items show the 5.
    val finalItems = eventItems.ifEmpty { result.items }
    // The resume path calls this with animated false, so the list is replaced in place with no
    // stacking.
    if (!animated) {
        deskPhotos.value = finalItems
        return
    }
    // photosStacked is raised before the list changes. The new list appears 470 ms later and the
    // stack opens 80 ms after that, about 550 ms in total.
    photosStacked.value = true
    kotlinx.coroutines.delay(470)
    deskPhotos.value = finalItems
    kotlinx.coroutines.delay(80)
    photosStacked.value = false
}

/**
 * Stores the latest event-map config and decides whether a new event should open the map. The seen
 * mark under eventMapSeenKey tracks the newest item the user has been shown. The map opens only
 * when autoOpenNewEvent is set and the latest item differs from that mark.
 */
private suspend fun refreshEventMapConfig(
    backendBaseUrl: String,
    authToken: String,
    deskHomePrefs: SharedPreferences,
    eventMapSeenKey: String,
    autoOpenNewEvent: Boolean,
    context: Context,
    eventMapConfig: MutableState<EventMapConfigResult>,
    eventMapFocusItemId: MutableState<String>,
    showEventMap: MutableState<Boolean>
) {
    // Uses the same fallback as the photo refresh: a blank argument takes the URL stored in
    // BackendConfigStore.
    val effectiveBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
    val config = EventMapClient.getConfig(effectiveBaseUrl, authToken)
    // The config is published before any checks, so a disabled config still replaces the previous
    // one.
    eventMapConfig.value = config
    // A disabled config, or one with no latest item, leaves the seen mark unchanged.
    if (!config.enabled || config.latestItemId.isBlank()) return

    // The key carries the user id (see eventMapSeenKey), so each user on the device has a separate
    // mark.
    val seen = deskHomePrefs.getString(eventMapSeenKey, "").orEmpty()
    // On the first sighting the latest item is recorded without opening the map. Only items that
    // appear after this mark can open it later.
    if (seen.isBlank()) {
        deskHomePrefs.edit().putString(eventMapSeenKey, config.latestItemId).apply()
        return
    }
    // Example: mark "a", latest "b". With autoOpenNewEvent the mark becomes "b", the map focuses
    // "b" and opens. Without it nothing is written, so a later call with the flag set still opens
    // "b".
    if (autoOpenNewEvent && seen != config.latestItemId) {
        deskHomePrefs.edit().putString(eventMapSeenKey, config.latestItemId).apply()
        eventMapFocusItemId.value = config.latestItemId
        showEventMap.value = true
    }
}

/**
 * Launches a photo refresh in scope. Without force, a refresh within a minute of the last one is
 * skipped; animated stacks the photos while the list changes.
 */
internal fun refreshDeskPhotos(
    scope: CoroutineScope,
    lastDeskPhotoRefreshAt: MutableState<Long>,
    backendBaseUrl: String,
    userId: String,
    authToken: String,
    context: Context,
    forceRouteMessage: MutableState<String>,
    photosStacked: MutableState<Boolean>,
    deskPhotos: MutableState<List<DeskPhotoSpec>>,
    animated: Boolean,
    force: Boolean
) {
    // Throttle example: last refresh at 100_000 ms and now at 130_000 ms gives 30_000 < 60_000, so
    // the call is skipped. At 160_000 ms it proceeds. A holder at 0 (never refreshed) always
    // passes.
    val now = System.currentTimeMillis()
    if (!force && now - lastDeskPhotoRefreshAt.value < 60_000L) return
    // The time is recorded before launching, even when forced. A second call inside the window is
    // therefore skipped while the first is still running, and also after the first fails.
    lastDeskPhotoRefreshAt.value = now
    // The launch is not awaited. The work belongs to scope and is cancelled with it.
    scope.launch { refreshDeskPhotos(backendBaseUrl, userId, authToken, animated, context, forceRouteMessage, photosStacked, deskPhotos) }
}

/**
 * Launches an event-map config refresh in coroutineScope; with refresh, a new event opens the map.
 */
internal fun refreshEventMapConfig(
    coroutineScope: CoroutineScope,
    backendBaseUrl: String,
    authToken: String,
    deskHomePrefs: SharedPreferences,
    eventMapSeenKey: String,
    context: Context,
    eventMapConfig: MutableState<EventMapConfigResult>,
    eventMapFocusItemId: MutableState<String>,
    showEventMap: MutableState<Boolean>,
    refresh: Boolean
) {
    // refresh is passed as autoOpenNewEvent. Only with refresh can a new event open the map;
    // without it the config and the first seen mark are still stored.
    coroutineScope.launch {
        refreshEventMapConfig(backendBaseUrl, authToken, deskHomePrefs, eventMapSeenKey, refresh, context, eventMapConfig, eventMapFocusItemId, showEventMap)
    }
}

/**
 * The desk home, the app's main page. The root hands in the session and the roles, and takes the
 * desk's ways out: the timeline (onOpenDetail), the profile, its role section, the GPS tools,
 * starting and stopping today's recording, the points when today's plan costs more than the user
 * has (onOpenPoints), and a fresh role list when the role switcher opens (onRefreshRoles).
 */
@Composable
fun DeskHomeScreen(
    backendBaseUrl: String,
    authToken: String,
    isTrackingEnabled: Boolean,
    userId: String,
    userName: String,
    userAvatarUri: String,
    activeRoleName: String,
    activeRoleAvatarUri: String,
    roles: List<MobileUserRole>,
    onSelectRole: (MobileUserRole) -> Unit,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenProfileRoleSection: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenPoints: () -> Unit,
    onRefreshRoles: () -> Unit
) {
    // The screen runs through its restart wrapper, as the compiled screen does.
    DeskHomeScreenContentCall(
        backendBaseUrl, authToken, isTrackingEnabled, userId, userName, userAvatarUri, activeRoleName, activeRoleAvatarUri, roles, onSelectRole,
        onTapTitle, onOpenDetail, onOpenProfile, onOpenProfileRoleSection, onOpenGpsTools, onStartTracking, onStopTracking, onOpenPoints, onRefreshRoles,
        0, 0
    )(currentComposer, 0)
}

/**
 * The desk's state (task, plan, photos, location, dialogs; the task state survives a restart in
 * prefs), its loads and polls, the desk itself (DeskHomeScreenBody) and the dialogs whose flags the
 * desk raises.
 */
@Composable
internal fun DeskHomeScreenContent(
    backendBaseUrl: String,
    authToken: String,
    isTrackingEnabled: Boolean,
    userId: String,
    userName: String,
    userAvatarUri: String,
    activeRoleName: String,
    activeRoleAvatarUri: String,
    roles: List<MobileUserRole>,
    onSelectRole: (MobileUserRole) -> Unit,
    onTapTitle: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenProfileRoleSection: () -> Unit,
    onOpenGpsTools: () -> Unit,
    onStartTracking: () -> Unit,
    onStopTracking: () -> Unit,
    onOpenPoints: () -> Unit,
    onRefreshRoles: () -> Unit
) {
    // Used for SharedPreferences, the backend clients and the BackendConfigStore fallback
    // throughout the screen.
    val context = LocalContext.current
    // This scope lives as long as the screen stays composed. Work launched here survives an
    // individual LaunchedEffect restarting, which is why handlers and refreshes use it rather than
    // effect scopes.
    val coroutineScope = rememberCoroutineScope()
    // Keys the resume observer effect, so a new owner gets a fresh observer.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Opened once per context. persistTaskSnapshotEffect and the invite and permission handlers
    // write through the same instance.
    val deskHomePrefs = remember(context) { context.getSharedPreferences("desk_home_prefs", Context.MODE_PRIVATE) }
    // Example: user "42" gives "event_map_seen_item_42". The key is recomputed on each composition
    // and follows userId.
    val eventMapSeenKey = "event_map_seen_item_$userId"
    // Task state, as persistTaskSnapshot left it.
    val forceRouteMessage = remember { mutableStateOf(deskHomePrefs.getString("force_route_message", "").orEmpty()) }
    // These holders are read from prefs only on first composition, because remember has no keys
    // here. After that they change in memory and are written back by the snapshot effect below.
    val activeTaskType = remember { mutableStateOf(deskHomePrefs.getString("active_task_type", "").orEmpty()) }
    val activeTaskTriggeredAt = remember { mutableStateOf(deskHomePrefs.getLong("active_task_triggered_at", 0L)) }
    val activeInviteSceneRecordId = remember { mutableStateOf(deskHomePrefs.getInt("active_invite_scene_record_id", 0)) }
    val inviteTaskRunning = remember { mutableStateOf(deskHomePrefs.getBoolean("invite_task_running", false)) }
    val lastTaskDetail = remember { mutableStateOf(deskHomePrefs.getString("last_task_detail", "").orEmpty()) }
    // Read from prefs here but not among the snapshot effect's keys. Writes to it happen through
    // the handlers it is passed to.
    val dismissedForceRouteKey = remember { mutableStateOf(deskHomePrefs.getString("dismissed_force_route_key", "").orEmpty()) }
    val dismissedInviteSceneRecordId = remember { mutableStateOf(deskHomePrefs.getInt("dismissed_invite_scene_record_id", 0)) }
    // Not persisted: the error lamp, status, run marker, test mode and queue all start empty on
    // each new composition.
    val unreadTaskError = remember { mutableStateOf(false) }
    val forceRouteStatus = remember { mutableStateOf<ForceRouteTaskStatus?>(null) }
    // Holds the run id whose end has already been handled. The completion block after the
    // force-route poll runs at most once per run.
    val refreshedForceRouteRunId = remember { mutableStateOf(0) }
    val testModeEnabled = remember { mutableStateOf(false) }
    val inviteQueueStatus = remember { mutableStateOf(InviteQueueStatus()) }
    val pendingInviteEstimates = remember { mutableStateOf(emptyList<PendingInviteEstimate>()) }
    // Today's plan and points.
    val todayRecordPlan = remember { mutableStateOf(TodayRecordPlan()) }
    // A separate holder from the plan, so the dialog can change the target without touching the
    // plan until it is saved.
    val todayRecordTarget = remember { mutableStateOf(TodayRecordPlan().targetPhotoCount) }
    val todayRecordPlanEditing = remember { mutableStateOf(false) }
    val todayRecordPlanSaving = remember { mutableStateOf(false) }
    // Starts true and is set false only after the first load returns. No restart of the load
    // effect sets it back to true.
    val todayRecordPlanLoading = remember { mutableStateOf(true) }
    val todayRecordPlanMessage = remember { mutableStateOf("") }
    val recordNextEvent = remember { mutableStateOf(NextCompanionEvent()) }
    val pointSummary = remember { mutableStateOf(PointSummary()) }
    // Photos.
    val deskPhotos = remember { mutableStateOf(emptyList<DeskPhotoSpec>()) }
    // 0 means never refreshed, so the first throttled refresh always passes.
    val lastDeskPhotoRefreshAt = remember { mutableStateOf(0L) }
    val photosStacked = remember { mutableStateOf(false) }
    // selectedPhoto, expanded and fullImagePhoto are driven by DeskHomeScreenBody and the two
    // effects keyed on selectedPhoto and expanded.
    val selectedPhoto = remember { mutableStateOf<DeskPhotoSpec?>(null) }
    val expanded = remember { mutableStateOf(false) }
    val fullImagePhoto = remember { mutableStateOf<DeskPhotoSpec?>(null) }
    // Location.
    val currentDeviceLocation = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val locationFixPending = remember { mutableStateOf(false) }
    val locationPermissionDeniedMessage = remember { mutableStateOf("") }
    // null hides the permission dialog. Otherwise the value names the job that asked: StartRecord
    // for recording, any other entry for the force point. onLocationPermissionResult reads this to
    // route the answer.
    val showLocationPermissionDialog = remember { mutableStateOf<LocationPermissionEntry?>(null) }
    // Where the onboarding points.
    val profileNavBounds = remember { mutableStateOf<Rect?>(null) }
    // Each bounds holder stays null until the matching element is laid out and writes its
    // rectangle.
    val recordButtonBounds = remember { mutableStateOf<Rect?>(null) }
    val roleAvatarBounds = remember { mutableStateOf<Rect?>(null) }
    val inviteButtonBounds = remember { mutableStateOf<Rect?>(null) }
    // Dialogs and overlays.
    val showFirstLoginOnboarding = remember(userId) { mutableStateOf(!FirstLoginOnboardingStore.isCompleted(context, userId)) }
    val showManualOnboarding = remember { mutableStateOf(false) }
    val showExperimentalHome = remember { mutableStateOf(false) }
    val showRoleSwitcher = remember { mutableStateOf(false) }
    val showStartRecordConfirm = remember { mutableStateOf(false) }
    val showStopRecordConfirm = remember { mutableStateOf(false) }
    val showEventMap = remember { mutableStateOf(false) }
    val eventMapFocusItemId = remember { mutableStateOf("") }
    // A default config until the first fetch, and the one the resume refresh replaces each time.
    val eventMapConfig = remember { mutableStateOf(EventMapConfigResult()) }
    val showTrackingStatusDialog = remember { mutableStateOf(false) }
    val showTestPanel = remember { mutableStateOf(false) }
    val showTodayRecordPointShortage = remember { mutableStateOf(false) }
    val showTodayRecordStopPlanConfirm = remember { mutableStateOf(false) }
    val showInviteModeDialog = remember { mutableStateOf(false) }
    val showInviteSourceDialog = remember { mutableStateOf(false) }
    val showInvitePointConfirm = remember { mutableStateOf(false) }
    val showForcePointConfirm = remember { mutableStateOf(false) }

    // Points, today's plan and the event map, then the photos; again when recording starts or
    // stops, since the plan's state follows it.
    LaunchedEffect(backendBaseUrl, authToken, userId, isTrackingEnabled) {
        // Keyed on the URL, token, user and tracking flag. Starting or stopping recording reruns
        // the whole load, and a key change mid-run cancels the current pass.
        deskHomeScreenLoad(
            backendBaseUrl, authToken, coroutineScope, deskHomePrefs, eventMapSeenKey, context, eventMapConfig, eventMapFocusItemId, showEventMap,
            pointSummary, todayRecordPlan, todayRecordTarget, todayRecordPlanEditing, recordNextEvent
        )
        // Cleared after deskHomeScreenLoad returns, before photos load, so the plan dialog stops
        // loading without waiting for the photos.
        todayRecordPlanLoading.value = false
        // Receives the refresh timestamp holder along with deskPhotos.
        loadDeskPhotos(backendBaseUrl, userId, authToken, context, deskPhotos, lastDeskPhotoRefreshAt)
    }
    // A change of owner, URL, token or user disposes the old observer through the returned result
    // and registers a new one with the new values. The observer therefore never refreshes with
    // stale arguments.
    DisposableEffect(lifecycleOwner, backendBaseUrl, authToken, userId) {
        DeskResumeRefreshEffect(
            lifecycleOwner, coroutineScope, lastDeskPhotoRefreshAt, backendBaseUrl, userId, authToken, context, forceRouteMessage, photosStacked, deskPhotos,
            deskHomePrefs, eventMapSeenKey, eventMapConfig, eventMapFocusItemId, showEventMap
        )(this) as DisposableEffectResult
    }
    LaunchedEffect(userId, backendBaseUrl) {
        // Runs in the effect's own scope (this). Changing user or URL cancels the running poll and
        // starts a new one.
        pollInviteQueue(this, pendingInviteEstimates, inviteQueueStatus, backendBaseUrl, userId, context)
    }
    // The photo refresh at the end is launched in the screen's scope, so the poller ending does
    // not cancel it.
    LaunchedEffect(inviteTaskRunning.value, activeInviteSceneRecordId.value) {
        // Restarts whenever the running flag or the scene record id changes, cancelling the
        // previous poll.
        pollInviteTask(
            inviteTaskRunning, activeInviteSceneRecordId, activeTaskTriggeredAt, backendBaseUrl, dismissedInviteSceneRecordId, context, forceRouteStatus,
            forceRouteMessage, lastTaskDetail, coroutineScope, lastDeskPhotoRefreshAt, userId, authToken, photosStacked, deskPhotos, unreadTaskError
        )
    }
    // While the force-latest task runs its status is fetched every 5 s. When a run ends, its
    // photo is fetched once, or its failure marks the lamp.
    val forceTaskActive = forceRouteStatus.value?.hasActiveTask == true
    // forceTaskActive is computed during composition. When it turns true the loop starts; when a
    // refresh makes the status inactive, the loop exits and the key change also restarts the
    // effect with false. On that restart the loop is skipped and the completion check runs again.
    // On first composition with a null status the effect returns at once.
    LaunchedEffect(forceTaskActive) {
        while (forceRouteStatus.value?.hasActiveTask == true) {
            // The delay comes first, so the first status fetch after a task becomes active happens
            // 5 s later.
            delay(5_000L)
            forceRouteRefresh(backendBaseUrl, userId, context, forceRouteMessage, forceRouteStatus)
        }
        val finished = forceRouteStatus.value ?: return@LaunchedEffect
        // A finished run needs a positive id, an id not yet handled, and a dismiss key that
        // differs from the one the user dismissed. Example: run 7 with refreshedForceRouteRunId 6
        // is handled and the marker becomes 7, so the second pass from the effect restart stops at
        // the id check.
        if (finished.runId > 0 && finished.runId != refreshedForceRouteRunId.value && dismissKey(finished) != dismissedForceRouteKey.value) {
            // The marker is set before any other work, so a restart racing this pass cannot handle
            // the same run twice.
            refreshedForceRouteRunId.value = finished.runId
            lastTaskDetail.value = buildDeskTaskDetail(activeTaskType.value, activeTaskTriggeredAt.value, finished, forceRouteMessage.value)
            // An error lights the unread lamp and skips the photo refresh. Success refreshes
            // animated and forced, bypassing the one-minute throttle.
            if (deskTaskHasError(finished, null)) {
                unreadTaskError.value = true
            } else {
                refreshDeskPhotos(coroutineScope, lastDeskPhotoRefreshAt, backendBaseUrl, userId, authToken, context, forceRouteMessage, photosStacked, deskPhotos, true, true)
            }
        }
    }
    // Any change among the seven persisted values rewrites the snapshot, so prefs follow the task
    // state closely enough to survive a restart.
    LaunchedEffect(
        activeTaskType.value, activeTaskTriggeredAt.value, lastTaskDetail.value, forceRouteMessage.value,
        inviteTaskRunning.value, activeInviteSceneRecordId.value, dismissedInviteSceneRecordId.value
    ) {
        persistTaskSnapshotEffect(deskHomePrefs, activeTaskType, activeTaskTriggeredAt, lastTaskDetail, forceRouteMessage, inviteTaskRunning, activeInviteSceneRecordId, dismissedInviteSceneRecordId)
    }
    // The target is edited while there is no plan; once one exists the dialog shows it.
    LaunchedEffect(todayRecordPlan.value.planExists) { todayRecordPlanEditing.value = !todayRecordPlan.value.planExists }
    // Each of these restarts when its key changes, cancelling the pending run. A new selection
    // during a delay therefore cancels the older step.
    LaunchedEffect(selectedPhoto.value) { expandWhenPhotoSelected(selectedPhoto, expanded) }
    LaunchedEffect(expanded.value) { clearSelectedPhotoAfterDelay(expanded, selectedPhoto) }
    // Only the experimental home shows the device on its map.
    LaunchedEffect(showExperimentalHome.value, isTrackingEnabled) {
        // The fix is requested only while the experimental home is shown. Closing it does not
        // clear currentDeviceLocation.
        if (showExperimentalHome.value) fetchCurrentDeviceLocation(isTrackingEnabled, context, locationFixPending, currentDeviceLocation)
    }
    LaunchedEffect(showRoleSwitcher.value) {
        // Fires when the switcher opens (the value becomes true), not when it closes.
        if (showRoleSwitcher.value) onRefreshRoles()
    }
    // Back closes the experimental home only while it is shown. Otherwise back goes to the outer
    // handlers.
    BackHandler(enabled = showExperimentalHome.value) { showExperimentalHome.value = false }

    // The callback receives the granted map per permission. The handler reads
    // showLocationPermissionDialog to know which job asked.
    val locationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        LocationPermissionResultHandler(
            context, showStartRecordConfirm, locationPermissionDeniedMessage, showLocationPermissionDialog, coroutineScope, backendBaseUrl, deskHomePrefs, userId,
            forceRouteMessage, pendingInviteEstimates, activeTaskType, activeTaskTriggeredAt, activeInviteSceneRecordId, inviteTaskRunning, lastTaskDetail,
            unreadTaskError, forceRouteStatus, dismissedForceRouteKey, refreshedForceRouteRunId, testModeEnabled, inviteQueueStatus
        )(result)
    }
    // TakePicturePreview hands back a small Bitmap, or null when the user backs out.
    val takeInvitePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        TakenInvitePhotoHandler(
            coroutineScope, forceRouteMessage, backendBaseUrl, userId, context, pendingInviteEstimates, activeTaskType, activeTaskTriggeredAt, inviteTaskRunning,
            unreadTaskError, forceRouteStatus, lastTaskDetail, testModeEnabled, activeInviteSceneRecordId, dismissedInviteSceneRecordId, inviteQueueStatus
        )(bitmap)
    }
    // GetContent hands back the chosen content Uri, or null when nothing is chosen.
    val pickInviteImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        PickedInviteImageHandler(
            coroutineScope, context, forceRouteMessage, backendBaseUrl, userId, pendingInviteEstimates, activeTaskType, activeTaskTriggeredAt, inviteTaskRunning,
            unreadTaskError, forceRouteStatus, lastTaskDetail, testModeEnabled, activeInviteSceneRecordId, dismissedInviteSceneRecordId, inviteQueueStatus
        )(uri)
    }

    // DeskHomeScreenBody receives every holder by name. Its returned value is invoked inside the
    // box scope through with { invoke() }.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        with(
            DeskHomeScreenBody(
                backendBaseUrl = backendBaseUrl, authToken = authToken, userName = userName, userAvatarUri = userAvatarUri, activeRoleName = activeRoleName,
                activeRoleAvatarUri = activeRoleAvatarUri, isTrackingEnabled = isTrackingEnabled, context = context, onTapTitle = onTapTitle,
                coroutineScope = coroutineScope, forceRouteMessage = forceRouteMessage, activeTaskType = activeTaskType, activeTaskTriggeredAt = activeTaskTriggeredAt,
                activeInviteSceneRecordId = activeInviteSceneRecordId, inviteTaskRunning = inviteTaskRunning, lastTaskDetail = lastTaskDetail,
                dismissedForceRouteKey = dismissedForceRouteKey, deskHomePrefs = deskHomePrefs, userId = userId, onOpenDetail = onOpenDetail,
                onOpenProfile = onOpenProfile, roles = roles, onSelectRole = onSelectRole, onOpenProfileRoleSection = onOpenProfileRoleSection,
                showFirstLoginOnboarding = showFirstLoginOnboarding, eventMapSeenKey = eventMapSeenKey, dismissedInviteSceneRecordId = dismissedInviteSceneRecordId,
                onOpenGpsTools = onOpenGpsTools, todayRecordPlan = todayRecordPlan, recordNextEvent = recordNextEvent, showExperimentalHome = showExperimentalHome,
                deskPhotos = deskPhotos, currentDeviceLocation = currentDeviceLocation, locationFixPending = locationFixPending, showRoleSwitcher = showRoleSwitcher,
                showStartRecordConfirm = showStartRecordConfirm, pendingInviteEstimates = pendingInviteEstimates, unreadTaskError = unreadTaskError,
                forceRouteStatus = forceRouteStatus, refreshedForceRouteRunId = refreshedForceRouteRunId, testModeEnabled = testModeEnabled,
                inviteQueueStatus = inviteQueueStatus, locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                showLocationPermissionDialog = showLocationPermissionDialog, showStopRecordConfirm = showStopRecordConfirm, profileNavBounds = profileNavBounds,
                recordButtonBounds = recordButtonBounds, roleAvatarBounds = roleAvatarBounds, showManualOnboarding = showManualOnboarding,
                showEventMap = showEventMap, showTrackingStatusDialog = showTrackingStatusDialog, showTestPanel = showTestPanel,
                showTodayRecordPointShortage = showTodayRecordPointShortage, showTodayRecordStopPlanConfirm = showTodayRecordStopPlanConfirm,
                showInviteModeDialog = showInviteModeDialog, showInviteSourceDialog = showInviteSourceDialog, showInvitePointConfirm = showInvitePointConfirm,
                showForcePointConfirm = showForcePointConfirm, eventMapFocusItemId = eventMapFocusItemId, eventMapConfig = eventMapConfig,
                photosStacked = photosStacked, selectedPhoto = selectedPhoto, inviteButtonBounds = inviteButtonBounds, pointSummary = pointSummary,
                fullImagePhoto = fullImagePhoto, expanded = expanded
            )
        ) { invoke() }
    }

    // Callbacks follow the order of runTodayRecordPlanDialog: onTargetChange, onDismiss, onSave,
    // onResume, onStart, onEdit, onStopPlan.
    if (showStartRecordConfirm.value) {
        TodayRecordPlanDialogCall(
            todayRecordPlan.value, todayRecordTarget.value, todayRecordPlanLoading.value, todayRecordPlanSaving.value, todayRecordPlanEditing.value, todayRecordPlanMessage.value,
            { target: Int -> todayRecordTarget.value = target },
            {
                // Closing resets editing by the same rule as the planExists effect and clears the
                // message, so reopening starts clean.
                showStartRecordConfirm.value = false
                todayRecordPlanEditing.value = !todayRecordPlan.value.planExists
                todayRecordPlanMessage.value = ""
            },
            SaveTodayRecordPlanAndStartAction(
                coroutineScope, backendBaseUrl, authToken, onStartTracking, context, todayRecordPlan, todayRecordTarget, showTodayRecordPointShortage,
                todayRecordPlanSaving, todayRecordPlanMessage, recordNextEvent, todayRecordPlanEditing, showStartRecordConfirm
            ),
            ResumeTodayRecordPlanAndStartAction(
                coroutineScope, backendBaseUrl, authToken, onStartTracking, context, todayRecordPlan, todayRecordPlanSaving, todayRecordPlanMessage,
                todayRecordTarget, todayRecordPlanEditing, recordNextEvent
            ),
            {
                // The onStart slot saves through saveTodayRecordPlanFromScreen in the screen
                // scope, so closing the dialog does not cancel the save.
                coroutineScope.launch {
                    saveTodayRecordPlanFromScreen(
                        backendBaseUrl, authToken, onStartTracking, context, todayRecordPlanMessage, todayRecordPlanSaving, todayRecordPlan, todayRecordTarget,
                        todayRecordPlanEditing, recordNextEvent, showStartRecordConfirm
                    )
                }
            },
            { todayRecordPlanEditing.value = true },
            {
                // The plan dialog closes before the stop confirmation opens, so only one of them
                // shows.
                showStartRecordConfirm.value = false
                showTodayRecordStopPlanConfirm.value = true
            },
            0, 0
        )(currentComposer, 0)
    }
    if (showTodayRecordPointShortage.value) {
        // The cost comes from the plan and the target currently chosen. For example, a target of
        // 20 is priced as 20 photos, not the saved target.
        val cost = estimateTodayRecordPointCost(todayRecordPlan.value, todayRecordTarget.value)
        AlertDialog(
            onDismissRequest = { showTodayRecordPointShortage.value = false },
            title = { Text("点数不足") },
            text = { Text("今天 ${todayRecordTarget.value} 张预计消耗 $cost 点数，当前可用 ${todayRecordPlan.value.availablePoints} 点。可以按可用点数开始，或先获取点数。") },
            confirmButton = {
                TextButton(onClick = {
                    showTodayRecordPointShortage.value = false
                    coroutineScope.launch {
                        // The shortage dialog is already closed when this save starts, so a second
                        // tap cannot start it again.
                        saveTodayRecordPlanWithCoercedTarget(
                            backendBaseUrl, authToken, context, todayRecordPlan, todayRecordTarget, todayRecordPlanSaving, todayRecordPlanMessage, recordNextEvent,
                            todayRecordPlanEditing, showStartRecordConfirm, onStartTracking
                        )
                    }
                }) { Text("按可用点数开始") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showTodayRecordPointShortage.value = false
                    onOpenPoints()
                }) { Text("获取点数") }
            }
        )
    }
    // Confirm and cancel are handled by StopPlanButton and CancelPlanButton, which share
    // todayRecordPlanSaving.
    if (showTodayRecordStopPlanConfirm.value) {
        AlertDialog(
            onDismissRequest = { showTodayRecordStopPlanConfirm.value = false },
            title = { Text("停止今日计划？") },
            text = { Text("停止后今天不再发起新事件，已在进行的任务可能会完成。") },
            confirmButton = {
                StopPlanButton(
                    coroutineScope, backendBaseUrl, context, authToken, onStopTracking, todayRecordPlanSaving, showTodayRecordStopPlanConfirm, todayRecordPlanMessage,
                    todayRecordPlan, todayRecordTarget, todayRecordPlanEditing, recordNextEvent
                ).Content()
            },
            dismissButton = { CancelPlanButton(todayRecordPlanSaving, showTodayRecordStopPlanConfirm).Content() }
        )
    }
    // Stops recording as a whole, unlike the plan-only stop above. CancelRecordButton only lowers
    // the flag.
    if (showStopRecordConfirm.value) {
        AlertDialog(
            onDismissRequest = { showStopRecordConfirm.value = false },
            title = { Text("要停止同行吗？") },
            text = { Text("停止后今天不再记录位置，也不再发起新事件。") },
            confirmButton = {
                StopRecordButton(
                    coroutineScope, backendBaseUrl, context, authToken, onStopTracking, showStopRecordConfirm, todayRecordPlanMessage, todayRecordPlanSaving,
                    todayRecordPlan, todayRecordTarget, todayRecordPlanEditing, recordNextEvent
                ).Content()
            },
            dismissButton = { CancelRecordButton(showStopRecordConfirm).Content() }
        )
    }
    // InviteModeButtonRow receives the holders it needs to open the point confirmations, the
    // permission dialog, or the start-record dialog.
    if (showInviteModeDialog.value) {
        AlertDialog(
            onDismissRequest = { showInviteModeDialog.value = false },
            title = { Text("邀请TA") },
            text = { Text("强制点位：用你最近的位置邀请TA来到当前场景。\n照片邀请：拍一张或选一张照片作为场景。") },
            confirmButton = {
                InviteModeButtonRow(
                    context, coroutineScope, backendBaseUrl, forceRouteMessage, activeTaskType, activeTaskTriggeredAt, activeInviteSceneRecordId, inviteTaskRunning,
                    lastTaskDetail, dismissedForceRouteKey, deskHomePrefs, userId, showInviteModeDialog, pointSummary, testModeEnabled, showForcePointConfirm,
                    showStartRecordConfirm, pendingInviteEstimates, unreadTaskError, forceRouteStatus, refreshedForceRouteRunId, inviteQueueStatus,
                    locationPermissionDeniedMessage, showLocationPermissionDialog, showInvitePointConfirm, showInviteSourceDialog
                )
            },
            dismissButton = { DismissInviteModeButton(showInviteModeDialog) }
        )
    }
    if (showForcePointConfirm.value) {
        // With no rule for the force-latest key, a placeholder with empty text, zero numbers and
        // false is used, so the dialog still shows.
        val rule = pointSummary.value.behaviors[ForceLatestBehaviorKey] ?: PointBehaviorRule(ForceLatestBehaviorKey, "", 0, 0, false)
        AlertDialog(
            onDismissRequest = { showForcePointConfirm.value = false },
            title = { Text("强制点位") },
            text = { ForcePointCostText(rule, pointSummary) },
            confirmButton = {
                ForcePointConfirmButton(
                    context, coroutineScope, backendBaseUrl, forceRouteMessage, activeTaskType, activeTaskTriggeredAt, activeInviteSceneRecordId, inviteTaskRunning,
                    lastTaskDetail, dismissedForceRouteKey, deskHomePrefs, userId, showForcePointConfirm, showStartRecordConfirm, pendingInviteEstimates,
                    unreadTaskError, forceRouteStatus, refreshedForceRouteRunId, testModeEnabled, inviteQueueStatus, locationPermissionDeniedMessage,
                    showLocationPermissionDialog
                )
            },
            dismissButton = { ForcePointCancelButton(showForcePointConfirm) }
        )
    }
    if (showInvitePointConfirm.value) {
        // Same placeholder rule for the photo invite key. Confirming only moves on to the source
        // dialog.
        val rule = pointSummary.value.behaviors[PhotoInviteBehaviorKey] ?: PointBehaviorRule(PhotoInviteBehaviorKey, "", 0, 0, false)
        AlertDialog(
            onDismissRequest = { showInvitePointConfirm.value = false },
            title = { Text("照片邀请") },
            text = { InvitePointCostText(rule, pointSummary) },
            confirmButton = { InviteSourceButton(showInvitePointConfirm, showInviteSourceDialog) },
            dismissButton = { InvitePointCancelButton(showInvitePointConfirm) }
        )
    }
    // The confirm slot opens the camera launcher; the dismiss slot holds the gallery buttons.
    if (showInviteSourceDialog.value) {
        AlertDialog(
            onDismissRequest = { showInviteSourceDialog.value = false },
            title = { Text("选择照片") },
            text = { Text("拍一张现在的场景，或从相册里选一张。") },
            confirmButton = { TakeInvitePhotoButton(takeInvitePhotoLauncher, showInviteSourceDialog) },
            dismissButton = { DeskHomeScreenInviteSourceButtons(pickInviteImageLauncher, showInviteSourceDialog) }
        )
    }
    // Read once into a local, so the null check smart-casts and both text branches see the same
    // value.
    val permissionEntry = showLocationPermissionDialog.value
    // StartRecord gets the recording text; every other entry gets the force-point text. The grant
    // button does not close the dialog itself: onLocationPermissionResult clears it when the
    // answer arrives.
    if (permissionEntry != null) {
        AlertDialog(
            onDismissRequest = { showLocationPermissionDialog.value = null },
            title = { Text("需要定位权限") },
            text = {
                Text(
                    if (permissionEntry == LocationPermissionEntry.StartRecord) "与TA同行需要记录你今天走过的地方，请允许使用定位。"
                    else "强制点位要用你当前的位置邀请TA，请允许使用定位。"
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }) { Text("去授权") }
            },
            dismissButton = { TextButton(onClick = { showLocationPermissionDialog.value = null }) { Text("暂不") } }
        )
    }
    // Any non-blank message shows this dialog. Both dismissing and the button clear the message,
    // which hides it.
    if (locationPermissionDeniedMessage.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { locationPermissionDeniedMessage.value = "" },
            title = { Text("没有定位权限") },
            text = { Text(locationPermissionDeniedMessage.value) },
            confirmButton = { TextButton(onClick = { locationPermissionDeniedMessage.value = "" }) { Text("知道了") } }
        )
    }
}

/**
 * What the desk's captured-argument wrappers (DeskHomeScreenContentCall and the like) run.
 * The wrappers hold their values untyped, so each target casts them back. A target that takes a
 * Composer runs its composable in the caller's composition.
 */
@Suppress("UNCHECKED_CAST", "FunctionName")
internal object DeskHomeScreenKt {
    /** The desk screen itself. */
    fun runDeskHomeScreenContent(
        backendBaseUrl: String,
        authToken: String,
        isTrackingEnabled: Boolean,
        userId: String,
        userName: String,
        userAvatarUri: String,
        activeRoleName: String,
        activeRoleAvatarUri: String,
        roles: List<*>,
        onSelectRole: Function1<*, *>,
        onTapTitle: Function0<*>,
        onOpenDetail: Function0<*>,
        onOpenProfile: Function0<*>,
        onOpenProfileRoleSection: Function0<*>,
        onOpenGpsTools: Function0<*>,
        onStartTracking: Function0<*>,
        onStopTracking: Function0<*>,
        onOpenPoints: Function0<*>,
        onRefreshRoles: Function0<*>,
        changed: Int,
        changed1: Int,
        composer: Composer,
        force: Int
    ): Any? {
        // The composable lambda is cast to a function of (Composer, Int) and called with the
        // caller's composer and force, so DeskHomeScreenContent runs in that composition.
        val content: @Composable () -> Unit = {
            DeskHomeScreenContent(
                backendBaseUrl, authToken, isTrackingEnabled, userId, userName, userAvatarUri, activeRoleName, activeRoleAvatarUri,
                roles as List<MobileUserRole>, onSelectRole as (MobileUserRole) -> Unit, onTapTitle as () -> Unit, onOpenDetail as () -> Unit,
                onOpenProfile as () -> Unit, onOpenProfileRoleSection as () -> Unit, onOpenGpsTools as () -> Unit, onStartTracking as () -> Unit,
                onStopTracking as () -> Unit, onOpenPoints as () -> Unit, onRefreshRoles as () -> Unit
            )
        }
        (content as (Composer, Int) -> Unit)(composer, force)
        // Returns Unit as Any?, the shape the untyped wrappers expect.
        return Unit
    }

    /** Today's plan dialog. */
    fun runTodayRecordPlanDialog(
        plan: TodayRecordPlan,
        target: Int,
        loading: Boolean,
        saving: Boolean,
        editing: Boolean,
        message: String,
        onTargetChange: Function1<*, *>,
        onDismiss: Function0<*>,
        onSave: Function0<*>,
        onResume: Function0<*>,
        onStart: Function0<*>,
        onEdit: Function0<*>,
        onStopPlan: Function0<*>,
        changed: Int,
        changed1: Int,
        composer: Composer,
        force: Int
    ): Any? {
        // Same pattern for the plan dialog: callbacks are cast back to their typed forms and the
        // content runs in the caller's composer.
        val content: @Composable () -> Unit = {
            TodayRecordPlanDialog(
                plan, target, loading, saving, editing, message, onTargetChange as (Int) -> Unit, onDismiss as () -> Unit, onSave as () -> Unit,
                onResume as () -> Unit, onStart as () -> Unit, onEdit as () -> Unit, onStopPlan as () -> Unit
            )
        }
        (content as (Composer, Int) -> Unit)(composer, force)
        // Returns Unit as Any? like the other composable targets.
        return Unit
    }

    /** Save the plan's new target, then start recording when the backend allows it. */
    fun launchSaveTodayRecordPlanAndStart(
        scope: CoroutineScope,
        backendBaseUrl: String,
        authToken: String,
        startTracking: Function0<*>,
        context: Context,
        todayRecordPlan: MutableState<*>,
        todayRecordTarget: MutableState<*>,
        showTodayRecordPointShortage: MutableState<*>,
        todayRecordPlanSaving: MutableState<*>,
        todayRecordPlanMessage: MutableState<*>,
        recordNextEvent: MutableState<*>,
        todayRecordPlanEditing: MutableState<*>,
        showStartRecordConfirm: MutableState<*>
    ): Any? = scope.launch {
        // The generic casts are unchecked. A holder of the wrong type fails only when its value is
        // read as the cast type. The launched Job is returned as Any?.
        saveTodayRecordPlanAndStart(
            backendBaseUrl, authToken, context, todayRecordPlan as MutableState<TodayRecordPlan>, todayRecordTarget as MutableState<Int>,
            showTodayRecordPointShortage as MutableState<Boolean>, todayRecordPlanSaving as MutableState<Boolean>, todayRecordPlanMessage as MutableState<String>,
            recordNextEvent as MutableState<NextCompanionEvent>, todayRecordPlanEditing as MutableState<Boolean>, showStartRecordConfirm as MutableState<Boolean>,
            startTracking as () -> Unit
        )
    }

    /** Resume a stopped plan, then start recording when the backend allows it. */
    fun launchResumeTodayRecordPlanAndStart(
        scope: CoroutineScope,
        backendBaseUrl: String,
        authToken: String,
        startTracking: Function0<*>,
        context: Context,
        todayRecordPlan: MutableState<*>,
        todayRecordPlanSaving: MutableState<*>,
        todayRecordPlanMessage: MutableState<*>,
        todayRecordTarget: MutableState<*>,
        todayRecordPlanEditing: MutableState<*>,
        recordNextEvent: MutableState<*>
    ): Any? = scope.launch {
        // Runs in scope, so the resume continues even if the dialog closes.
        resumeTodayRecordPlanAndStart(
            backendBaseUrl, authToken, context, todayRecordPlan as MutableState<TodayRecordPlan>, todayRecordPlanSaving as MutableState<Boolean>,
            todayRecordPlanMessage as MutableState<String>, todayRecordTarget as MutableState<Int>, todayRecordPlanEditing as MutableState<Boolean>,
            recordNextEvent as MutableState<NextCompanionEvent>, startTracking as () -> Unit
        )
    }

    /** The location permission's answer goes on to the job that asked for it, or says no. */
    fun onLocationPermissionResult(
        context: Context,
        showStartEntry: MutableState<*>,
        locationPermissionDeniedMessage: MutableState<*>,
        showLocationPermissionDialog: MutableState<*>,
        coroutineScope: CoroutineScope,
        backendBaseUrl: String,
        homePrefs: SharedPreferences,
        userId: String,
        taskMessage: MutableState<*>,
        pendingInviteEstimates: MutableState<*>,
        activeTaskType: MutableState<*>,
        activeTaskTriggeredAt: MutableState<*>,
        activeInviteSceneRecordId: MutableState<*>,
        inviteTaskRunning: MutableState<*>,
        lastTaskDetail: MutableState<*>,
        unreadTaskError: MutableState<*>,
        forceRouteStatus: MutableState<*>,
        dismissedForceRouteKey: MutableState<*>,
        refreshedForceRouteRunId: MutableState<*>,
        testModeEnabled: MutableState<*>,
        inviteQueueStatus: MutableState<*>,
        result: Map<*, *>
    ): Any? {
        // With no pending entry the answer is ignored, for example when the dialog was already
        // dismissed.
        val entry = showLocationPermissionDialog.value as LocationPermissionEntry? ?: return Unit
        (showLocationPermissionDialog as MutableState<LocationPermissionEntry?>).value = null
        // One true value is enough. Example: {fine: false, coarse: true} proceeds. An empty map,
        // such as a cancelled request, has no true value and shows the denial text for that entry.
        if (result.values.none { it == true }) {
            (locationPermissionDeniedMessage as MutableState<String>).value =
                if (entry == LocationPermissionEntry.StartRecord) "没有定位权限，无法开启同行。可以在系统设置里允许定位后再试。"
                else "没有定位权限，无法用当前位置邀请TA。可以在系统设置里允许定位后再试。"
            return Unit
        }
        // The original entry goes on with both dialog holders, so the job that asked is the one
        // that runs.
        requestLocationEntry(
            context, showStartEntry as MutableState<Boolean>, coroutineScope, backendBaseUrl, homePrefs, userId, taskMessage as MutableState<String>,
            pendingInviteEstimates as MutableState<List<PendingInviteEstimate>>, activeTaskType as MutableState<String>, activeTaskTriggeredAt as MutableState<Long>,
            activeInviteSceneRecordId as MutableState<Int>, inviteTaskRunning as MutableState<Boolean>, lastTaskDetail as MutableState<String>,
            unreadTaskError as MutableState<Boolean>, forceRouteStatus as MutableState<ForceRouteTaskStatus?>, dismissedForceRouteKey as MutableState<String>,
            refreshedForceRouteRunId as MutableState<Int>, testModeEnabled as MutableState<Boolean>, inviteQueueStatus as MutableState<InviteQueueStatus>,
            locationPermissionDeniedMessage as MutableState<String>, showLocationPermissionDialog, entry
        )
        return Unit
    }

    /** The picture chosen in the gallery becomes a photo invite; nothing chosen does nothing. */
    fun onInviteImagePicked(
        scope: CoroutineScope,
        context: Context,
        forceRouteMessage: MutableState<*>,
        backendBaseUrl: String,
        userId: String,
        pendingInviteEstimates: MutableState<*>,
        activeTaskType: MutableState<*>,
        activeTaskTriggeredAt: MutableState<*>,
        inviteTaskRunning: MutableState<*>,
        unreadTaskError: MutableState<*>,
        forceRouteStatus: MutableState<*>,
        lastTaskDetail: MutableState<*>,
        testModeEnabled: MutableState<*>,
        activeInviteSceneRecordId: MutableState<*>,
        dismissedInviteSceneRecordId: MutableState<*>,
        inviteQueueStatus: MutableState<*>,
        uri: Uri?
    ): Any? {
        // No chosen image means no coroutine is launched.
        if (uri == null) return Unit
        // The same scope is passed into pickInviteImage and on to the upload.
        return scope.launch {
            pickInviteImage(
                context, uri, forceRouteMessage as MutableState<String>, scope, backendBaseUrl, userId,
                pendingInviteEstimates as MutableState<List<PendingInviteEstimate>>, activeTaskType as MutableState<String>,
                activeTaskTriggeredAt as MutableState<Long>, inviteTaskRunning as MutableState<Boolean>, unreadTaskError as MutableState<Boolean>,
                forceRouteStatus as MutableState<ForceRouteTaskStatus?>, lastTaskDetail as MutableState<String>, testModeEnabled as MutableState<Boolean>,
                activeInviteSceneRecordId as MutableState<Int>, dismissedInviteSceneRecordId as MutableState<Int>, inviteQueueStatus as MutableState<InviteQueueStatus>
            )
        }
    }

    /** The camera's picture becomes a photo invite; no picture (the user went back) does nothing. */
    fun onInvitePhotoTaken(
        scope: CoroutineScope,
        forceRouteMessage: MutableState<*>,
        backendBaseUrl: String,
        userId: String,
        context: Context,
        pendingInviteEstimates: MutableState<*>,
        activeTaskType: MutableState<*>,
        activeTaskTriggeredAt: MutableState<*>,
        inviteTaskRunning: MutableState<*>,
        unreadTaskError: MutableState<*>,
        forceRouteStatus: MutableState<*>,
        lastTaskDetail: MutableState<*>,
        testModeEnabled: MutableState<*>,
        activeInviteSceneRecordId: MutableState<*>,
        dismissedInviteSceneRecordId: MutableState<*>,
        inviteQueueStatus: MutableState<*>,
        bitmap: Bitmap?
    ): Any? {
        // A cancelled camera gives null; nothing is launched.
        if (bitmap == null) return Unit
        return scope.launch {
            uploadTakenInvitePhoto(
                bitmap, scope, backendBaseUrl, userId, context, forceRouteMessage as MutableState<String>,
                pendingInviteEstimates as MutableState<List<PendingInviteEstimate>>, activeTaskType as MutableState<String>,
                activeTaskTriggeredAt as MutableState<Long>, inviteTaskRunning as MutableState<Boolean>, unreadTaskError as MutableState<Boolean>,
                forceRouteStatus as MutableState<ForceRouteTaskStatus?>, lastTaskDetail as MutableState<String>, testModeEnabled as MutableState<Boolean>,
                activeInviteSceneRecordId as MutableState<Int>, dismissedInviteSceneRecordId as MutableState<Int>, inviteQueueStatus as MutableState<InviteQueueStatus>
            )
        }
    }

    /** Back on screen the desk fetches new photos (at most once a minute) and a new event. */
    fun refreshDeskOnResume(
        lifecycleOwner: LifecycleOwner,
        scope: CoroutineScope,
        lastDeskPhotoRefreshAt: MutableState<*>,
        backendBaseUrl: String,
        userId: String,
        authToken: String,
        context: Context,
        forceRouteMessage: MutableState<*>,
        photosStacked: MutableState<*>,
        deskPhotos: MutableState<*>,
        deskHomePrefs: SharedPreferences,
        eventMapSeenKey: String,
        eventMapConfig: MutableState<*>,
        eventMapFocusItemId: MutableState<*>,
        showEventMap: MutableState<*>,
        effectScope: DisposableEffectScope
    ): DisposableEffectResult {
        // Only ON_RESUME acts. Photos refresh unanimated and unforced, so the one-minute throttle
        // applies. The event map refreshes with refresh set, so a new event can open the map.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                refreshDeskPhotos(
                    scope, lastDeskPhotoRefreshAt as MutableState<Long>, backendBaseUrl, userId, authToken, context, forceRouteMessage as MutableState<String>,
                    photosStacked as MutableState<Boolean>, deskPhotos as MutableState<List<DeskPhotoSpec>>, false, false
                )
                refreshEventMapConfig(
                    scope, backendBaseUrl, authToken, deskHomePrefs, eventMapSeenKey, context, eventMapConfig as MutableState<EventMapConfigResult>,
                    eventMapFocusItemId as MutableState<String>, showEventMap as MutableState<Boolean>, true
                )
            }
        }
        // Adding an observer to a lifecycle that is already resumed replays the events up to
        // ON_RESUME. The resume refresh therefore also runs as soon as this effect starts.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's result. Compose calls its dispose when the keys change or the
        // screen leaves composition.
        return LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    /** The hidden test panel. */
    fun runDeskTestPanelContent(
        backendBaseUrl: String,
        isTrackingEnabled: Boolean,
        forceRouteStatus: ForceRouteTaskStatus,
        message: String,
        testModeEnabled: Boolean,
        scale: Float,
        onDismiss: Function0<*>,
        onOpenGpsTools: Function0<*>,
        onStartTracking: Function0<*>,
        onStopTracking: Function0<*>,
        onToggleTestMode: Function0<*>,
        onForcePoint: Function0<*>,
        onRefreshForceRoute: Function0<*>,
        onRefreshInviteStatus: Function0<*>,
        modifier: Modifier,
        changed: Int,
        changed1: Int,
        default: Int,
        composer: Composer,
        force: Int
    ): Any? {
        // Same composer pattern: the panel's callbacks are cast back to () -> Unit before
        // DeskTestPanelContent runs.
        val content: @Composable () -> Unit = {
            DeskTestPanelContent(
                backendBaseUrl, isTrackingEnabled, forceRouteStatus, message, testModeEnabled, scale, onDismiss as () -> Unit, onOpenGpsTools as () -> Unit,
                onStartTracking as () -> Unit, onStopTracking as () -> Unit, onToggleTestMode as () -> Unit, onForcePoint as () -> Unit,
                onRefreshForceRoute as () -> Unit, onRefreshInviteStatus as () -> Unit, modifier
            )
        }
        (content as (Composer, Int) -> Unit)(composer, force)
        // Returns Unit as Any? for the wrapper.
        return Unit
    }

    /** The experimental home's map. */
    fun runExperimentalHomeMap(
        mapUrl: String,
        focusedItemId: String,
        centerLatitude: Double,
        centerLongitude: Double,
        currentLatitude: Double,
        currentLongitude: Double,
        targetYFraction: Float?,
        onSelectPhoto: Function1<*, *>,
        modifier: Modifier,
        changed: Int,
        default: Int,
        composer: Composer,
        force: Int
    ): Any? {
        // onSelectPhoto is cast to (String) -> Unit, taking the map item id.
        val content: @Composable () -> Unit = {
            ExperimentalHomeMap(
                mapUrl, focusedItemId, centerLatitude, centerLongitude, currentLatitude, currentLongitude, targetYFraction,
                onSelectPhoto as (String) -> Unit, modifier
            )
        }
        (content as (Composer, Int) -> Unit)(composer, force)
        // Returns Unit as Any? for the wrapper.
        return Unit
    }

    /** The experimental home's card of the shown photo. */
    fun runExperimentalPhotoInfoCard(
        caption: String,
        locationName: String,
        eventAt: Long,
        now: Long,
        position: Int,
        latitude: Float,
        longitude: Float,
        scale: Float,
        tracking: Boolean,
        onClick: Function0<*>,
        modifier: Modifier,
        changed: Int,
        changed1: Int,
        default: Int,
        composer: Composer,
        force: Int
    ): Any? {
        // Position, coordinates and times pass through unchanged; only onClick is cast.
        val content: @Composable () -> Unit = {
            ExperimentalPhotoInfoCard(caption, locationName, eventAt, now, position, latitude, longitude, scale, tracking, onClick as () -> Unit, modifier)
        }
        (content as (Composer, Int) -> Unit)(composer, force)
        // Returns Unit as Any? for the wrapper.
        return Unit
    }

    /** The experimental deck flips to target (its arrows). */
    fun flipExperimentalPhotoTo(
        photos: List<*>,
        target: DeskPhotoSpec,
        currentIndex: MutableState<*>,
        leavingPhoto: MutableState<*>,
        flipDirection: MutableState<*>,
        flipSerial: MutableState<*>,
        mapFocusItemId: MutableState<*>
    ): Any? {
        // The holders are cast back to their types before showExperimentalPhoto updates the index,
        // the leaving photo, the flip direction and serial, and the map focus.
        showExperimentalPhoto(
            photos as List<DeskPhotoSpec>, target, currentIndex as MutableState<Int>, leavingPhoto as MutableState<DeskPhotoSpec?>,
            flipDirection as MutableState<Int>, flipSerial as MutableState<Int>, mapFocusItemId as MutableState<String>
        )
        // Returns Unit as Any? for the wrapper.
        return Unit
    }

    /** A dot picked on the experimental map flips the deck to its photo. */
    fun flipExperimentalPhotoToMapItem(
        photos: List<*>,
        shown: DeskPhotoSpec,
        currentIndex: MutableState<*>,
        leavingPhoto: MutableState<*>,
        flipDirection: MutableState<*>,
        flipSerial: MutableState<*>,
        mapFocusItemId: MutableState<*>,
        itemId: String
    ): Any? {
        // The first photo with a matching mapItemId wins, so duplicate ids resolve to the earliest
        // in the list.
        val target = (photos as List<DeskPhotoSpec>).firstOrNull { it.mapItemId == itemId }
        // An unknown id, or the photo already shown, returns without flipping.
        if (target == null || target == shown) return Unit
        // A found target takes the same path as an arrow flip.
        return flipExperimentalPhotoTo(photos, target, currentIndex, leavingPhoto, flipDirection, flipSerial, mapFocusItemId)
    }
}
