/*
 * Draws the desk home screen inside a BoxWithConstraints and switches between an experimental
 * preview and the classic desk layout according to showExperimentalHome. The class keeps no state
 * of its own. Every piece of screen state lives in MutableState holders that the caller passes in,
 * so reading a holder during composition subscribes this code to its changes, and writing one from
 * a callback opens or closes a dialog, overlay or photo view. Button handlers hand the relevant
 * holders to shared helpers such as requestLocationEntry, acknowledgeTaskStatus, forceRouteRefresh
 * and requestForcePointWithCost, which update task, invite and permission state. Buttons, the
 * header and the bottom nav report their root bounds into holders, and the first-login onboarding
 * overlay later reads those bounds to point at the controls.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.example.gpstest.location.BackendConfigStore
import com.tortelio.limiworld.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URLEncoder

/**
 * Holds fixed session values (backend URL, token, user, active role, tracking flag), navigation
 * callbacks and the shared MutableState holders. Nothing is remembered here, so the holders must
 * be created and kept by the caller across recompositions. Otherwise dialogs and selections would
 * reset every time the screen recomposes.
 */
internal class DeskHomeScreenBody(private val backendBaseUrl: String, private val authToken: String, private val userName: String, private val userAvatarUri: String, private val activeRoleName: String, private val activeRoleAvatarUri: String, private val isTrackingEnabled: Boolean, private val context: Context, private val onTapTitle: () -> Unit, private val coroutineScope: CoroutineScope, private val forceRouteMessage: MutableState<String>, private val activeTaskType: MutableState<String>, private val activeTaskTriggeredAt: MutableState<Long>, private val activeInviteSceneRecordId: MutableState<Int>, private val inviteTaskRunning: MutableState<Boolean>, private val lastTaskDetail: MutableState<String>, private val dismissedForceRouteKey: MutableState<String>, private val deskHomePrefs: SharedPreferences, private val userId: String, private val onOpenDetail: () -> Unit, private val onOpenProfile: () -> Unit, private val roles: List<MobileUserRole>, private val onSelectRole: (MobileUserRole) -> Unit, private val onOpenProfileRoleSection: () -> Unit, private val showFirstLoginOnboarding: MutableState<Boolean>, private val eventMapSeenKey: String, private val dismissedInviteSceneRecordId: MutableState<Int>, private val onOpenGpsTools: () -> Unit, private val todayRecordPlan: MutableState<TodayRecordPlan>, private val recordNextEvent: MutableState<NextCompanionEvent>, private val showExperimentalHome: MutableState<Boolean>, private val deskPhotos: MutableState<List<DeskPhotoSpec>>, private val currentDeviceLocation: MutableState<Pair<Double, Double>?>, private val locationFixPending: MutableState<Boolean>, private val showRoleSwitcher: MutableState<Boolean>, private val showStartRecordConfirm: MutableState<Boolean>, private val pendingInviteEstimates: MutableState<List<PendingInviteEstimate>>, private val unreadTaskError: MutableState<Boolean>, private val forceRouteStatus: MutableState<ForceRouteTaskStatus?>, private val refreshedForceRouteRunId: MutableState<Int>, private val testModeEnabled: MutableState<Boolean>, private val inviteQueueStatus: MutableState<InviteQueueStatus>, private val locationPermissionDeniedMessage: MutableState<String>, private val showLocationPermissionDialog: MutableState<LocationPermissionEntry?>, private val showStopRecordConfirm: MutableState<Boolean>, private val profileNavBounds: MutableState<Rect?>, private val recordButtonBounds: MutableState<Rect?>, private val roleAvatarBounds: MutableState<Rect?>, private val showManualOnboarding: MutableState<Boolean>, private val showEventMap: MutableState<Boolean>, private val showTrackingStatusDialog: MutableState<Boolean>, private val showTestPanel: MutableState<Boolean>, private val showTodayRecordPointShortage: MutableState<Boolean>, private val showTodayRecordStopPlanConfirm: MutableState<Boolean>, private val showInviteModeDialog: MutableState<Boolean>, private val showInviteSourceDialog: MutableState<Boolean>, private val showInvitePointConfirm: MutableState<Boolean>, private val showForcePointConfirm: MutableState<Boolean>, private val eventMapFocusItemId: MutableState<String>, private val eventMapConfig: MutableState<EventMapConfigResult>, private val photosStacked: MutableState<Boolean>, private val selectedPhoto: MutableState<DeskPhotoSpec?>, private val inviteButtonBounds: MutableState<Rect?>, private val pointSummary: MutableState<PointSummary>, private val fullImagePhoto: MutableState<DeskPhotoSpec?>, private val expanded: MutableState<Boolean>) {
    // Being an extension operator on BoxWithConstraintsScope, the body can read maxWidth and
    // maxHeight and use align for its children. It must therefore be invoked with a
    // BoxWithConstraints scope as receiver.
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // Takes a height-based factor from 820dp and clamps it to 0.84–1, so the layout only ever
        // shrinks. For example, 700dp gives 0.854, 600dp gives 0.73 which is clamped to 0.84, and
        // 900dp gives 1.10 which is clamped to 1.
        val scale = ((maxHeight.value / 820f).coerceIn(0.84f, 1f))
        // Uses 86% of the width but always leaves at least 44dp of total side margin. At 360dp
        // this is min(309.6, 316) = 309.6dp. The margin only wins below about 314dp, for example
        // 300dp gives 256dp rather than 258dp.
        val cardW = (maxWidth * 0.86f).coerceAtMost(maxWidth - 44.dp)
        // Keeps the card at a fixed 1.24 aspect ratio, so a 309.6dp-wide card is about 383.9dp
        // tall.
        val cardH = (cardW * 1.24f)
        // Centers the card horizontally. With the 360dp example, (360 − 309.6) / 2 = 25.2dp.
        val cardX = ((maxWidth - cardW) / 2)
        // Puts 30% of the leftover vertical space above the card. On an 800dp screen this is (800
        // − 383.9) × 0.30 ≈ 124.8dp. The value goes negative when the card is taller than the
        // screen.
        val cardY = ((maxHeight - cardH) * 0.30f)
        // Keeps the expanded photo below the header region and also covers a negative cardY. It is
        // used only as the expanded photo's target top further down.
        val restingTop = cardY.coerceAtLeast(88.dp)
        // During a late-start warning with a known first publish time for tomorrow, the text
        // describes tomorrow's first publish instead of the next companion event. A zero or
        // negative tomorrowFirstPublishAt falls back to recordNextEvent.
        val recordNextText = if (todayRecordPlan.value.lateStartWarning && todayRecordPlan.value.tomorrowFirstPublishAt > 0L) nextCompanionEventShortText(NextCompanionEvent(todayRecordPlan.value.tomorrowFirstPublishAt, isTomorrow = true)) else nextCompanionEventShortText(recordNextEvent.value)
        // The experimental preview gets its own, smaller set of dialogs. The classic desk widgets
        // in the else branch are not drawn at all while this flag is set.
        if (showExperimentalHome.value) {
            // A blank backendBaseUrl falls back to the stored backend configuration for the
            // preview. The callbacks below still pass the raw backendBaseUrl to
            // requestLocationEntry.
            val supportedBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
            // Tracking counts as on when either the day's plan is actively recording or the
            // session tracking flag is set. The same rule decides what onOpenMap does.
            ExperimentalHomePreview(
                backendBaseUrl = supportedBaseUrl,
                authToken = authToken,
                userName = userName,
                userAvatarUri = userAvatarUri,
                activeRoleName = activeRoleName,
                activeRoleAvatarUri = activeRoleAvatarUri,
                deskPhotos = deskPhotos.value,
                isTracking = todayRecordPlan.value.recordActive || isTrackingEnabled,
                hasLocationPermission = hasForegroundLocationPermission(context),
                currentLocation = currentDeviceLocation.value,
                locationPending = locationFixPending.value,
                nextEventText = recordNextText,
                scale = scale,
                onOpenRoleSwitcher = { showRoleSwitcher.value = true },
                onTapTitle = onTapTitle,
                onOpenLocationPermission = { requestLocationEntry(
                    context = context,
                    showStartEntry = showStartRecordConfirm,
                    coroutineScope = coroutineScope,
                    backendBaseUrl = backendBaseUrl,
                    homePrefs = deskHomePrefs,
                    userId = userId,
                    taskMessage = forceRouteMessage,
                    pendingInviteEstimates = pendingInviteEstimates,
                    activeTaskType = activeTaskType,
                    activeTaskTriggeredAt = activeTaskTriggeredAt,
                    activeInviteSceneRecordId = activeInviteSceneRecordId,
                    inviteTaskRunning = inviteTaskRunning,
                    lastTaskDetail = lastTaskDetail,
                    unreadTaskError = unreadTaskError,
                    forceRouteStatus = forceRouteStatus,
                    dismissedForceRouteKey = dismissedForceRouteKey,
                    refreshedForceRouteRunId = refreshedForceRouteRunId,
                    testModeEnabled = testModeEnabled,
                    inviteQueueStatus = inviteQueueStatus,
                    locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                    showLocationPermissionDialog = showLocationPermissionDialog,
                    source = LocationPermissionEntry.StartRecord
                ) },
                onOpenMap = { if (todayRecordPlan.value.recordActive || isTrackingEnabled) {
                    // While recording or tracking, the map action asks for confirmation to stop
                    // rather than starting anything.
                    showStopRecordConfirm.value = true
                } else {
                    // When nothing is recording, the map action goes through the same
                    // location-permission entry as the start-record path. The source is
                    // StartRecord, so a granted permission leads to the start confirmation held in
                    // showStartRecordConfirm.
                    requestLocationEntry(
                        context = context,
                        showStartEntry = showStartRecordConfirm,
                        coroutineScope = coroutineScope,
                        backendBaseUrl = backendBaseUrl,
                        homePrefs = deskHomePrefs,
                        userId = userId,
                        taskMessage = forceRouteMessage,
                        pendingInviteEstimates = pendingInviteEstimates,
                        activeTaskType = activeTaskType,
                        activeTaskTriggeredAt = activeTaskTriggeredAt,
                        activeInviteSceneRecordId = activeInviteSceneRecordId,
                        inviteTaskRunning = inviteTaskRunning,
                        lastTaskDetail = lastTaskDetail,
                        unreadTaskError = unreadTaskError,
                        forceRouteStatus = forceRouteStatus,
                        dismissedForceRouteKey = dismissedForceRouteKey,
                        refreshedForceRouteRunId = refreshedForceRouteRunId,
                        testModeEnabled = testModeEnabled,
                        inviteQueueStatus = inviteQueueStatus,
                        locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                        showLocationPermissionDialog = showLocationPermissionDialog,
                        source = LocationPermissionEntry.StartRecord
                    )
                } },
                onOpenHistory = onOpenDetail,
                onOpenProfile = onOpenProfile,
                onProfileNavBoundsChanged = { profileNavBounds.value = it },
                onRecordButtonBoundsChanged = { recordButtonBounds.value = it },
                onRoleAvatarBoundsChanged = { roleAvatarBounds.value = it },
                onOpenManualOnboarding = { showManualOnboarding.value = true }
            )
            // Choosing a role calls onSelectRole first and then closes the switcher. The
            // profile-role link closes the switcher before navigating, so it is not left open
            // behind the profile screen.
            if (showRoleSwitcher.value) {
                RoleSwitcherDialog(
                    roles = roles,
                    onDismiss = { showRoleSwitcher.value = false },
                    onOpenRole = {
                        onSelectRole(it)
                        showRoleSwitcher.value = false
                    },
                    onOpenProfileRoleSection = {
                        showRoleSwitcher.value = false
                        onOpenProfileRoleSection()
                    }
                )
            }
            // True only when every dialog flag listed is false and no location-permission prompt
            // is pending. Unlike noOverlayOpen in the classic branch, this check ignores the
            // selected photo and the full-image photo.
            val noDialogOpen =
                !showEventMap.value &&
                    !showRoleSwitcher.value &&
                    !showTrackingStatusDialog.value &&
                    !showTestPanel.value &&
                    !showStartRecordConfirm.value &&
                    !showStopRecordConfirm.value &&
                    !showTodayRecordPointShortage.value &&
                    !showTodayRecordStopPlanConfirm.value &&
                    !showInviteModeDialog.value &&
                    !showInviteSourceDialog.value &&
                    !showInvitePointConfirm.value &&
                    !showForcePointConfirm.value &&
                    showLocationPermissionDialog.value == null
            // A manually requested tutorial shows at once; the first-login one waits until no dialog is open and the record button is placed.
            if (showManualOnboarding.value || (showFirstLoginOnboarding.value && noDialogOpen && recordButtonBounds.value != null)) {
                // Null invite bounds are passed here, so the overlay gets no invite target in this
                // layout. onFinish clears both the first-login and the manual flag, so finishing
                // either kind of tutorial hides it.
                FirstLoginOnboardingOverlay(
                    userId = userId,
                    recordButtonBounds = recordButtonBounds.value,
                    inviteButtonBounds = null,
                    profileNavBounds = profileNavBounds.value,
                    roleAvatarBounds = roleAvatarBounds.value,
                    onFinish = {
                        showFirstLoginOnboarding.value = false
                        showManualOnboarding.value = false
                    }
                )
            }
        } else {
            // The classic layout starts with a cropped full-screen background and then stacks
            // three translucent gradient boxes over it, drawn in the order they appear.
            Image(painter = painterResource(id = R.drawable.desk_home_background), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(colors = listOf(Color.White.copy(alpha = 0.03f), Color(4294960854L).copy(alpha = 0.10f), Color(4284099870L).copy(alpha = 0.08f)))))
            // The center and radius are raw pixels, not dp, so this highlight covers a smaller
            // share of the screen on denser displays.
            Box(modifier = Modifier.fillMaxSize().background(Brush.radialGradient(colors = listOf(Color.White.copy(alpha = 0.22f), Color(4294959816L).copy(alpha = 0.09f), Color.Transparent), center = Offset(40f, 40f), radius = 760f)))
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(colors = listOf(Color.Transparent, Color.Transparent, Color(4285480238L).copy(alpha = 0.05f)))))
            // The whole header row is clickable and forwards to onTapTitle. The role avatar inside
            // it reports its bounds so onboarding can point at it.
            DeskHeader(
                userName = userName,
                userAvatarUri = userAvatarUri,
                activeRoleName = activeRoleName,
                activeRoleAvatarUri = activeRoleAvatarUri,
                onOpenRoleSwitcher = { showRoleSwitcher.value = true },
                onRoleAvatarBoundsChanged = { roleAvatarBounds.value = it },
                modifier = Modifier.statusBarsPadding().fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp).clickable { onTapTitle() }
            )
            // This is an unlabeled tap area that opens the test panel. Its position scales with
            // the height factor, so it moves with the rest of the layout.
            HiddenTestPanelHotspot(modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(start = (12.dp * scale), top = (166.dp * scale)), onOpen = { showTestPanel.value = true })
            if (showEventMap.value) {
                // Builds the event-map address. The base URL falls back to the stored config when
                // blank, and trailing slashes are trimmed so the appended path never produces a
                // double slash. Parameters go after '#', so they sit in the URL fragment, which
                // browsers keep out of the HTTP request line.
                val eventMapUrl = buildString {
                    append(backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }.trimEnd('/'))
                    append("/mobile/event-map")
                    append("#token=")
                    // URLEncoder applies form encoding, so a space becomes '+' and characters such
                    // as '&' and '=' in the token cannot break the parameter list.
                    append(URLEncoder.encode(authToken, "UTF-8"))
                    append("&channel=")
                    append(URLEncoder.encode(AppChannelConfig.distributionChannel, "UTF-8"))
                    // The focusItem parameter is added only when a focus id is set. A blank id
                    // opens the map with no item focused.
                    if (eventMapFocusItemId.value.isNotBlank()) {
                        append("&focusItem=")
                        append(URLEncoder.encode(eventMapFocusItemId.value, "UTF-8"))
                    }
                }
                // Dismissing also clears the focus id, so the next open from the desk button
                // starts unfocused unless something sets the id again.
                EventMapDialog(url = eventMapUrl, onDismiss = {
                    showEventMap.value = false
                    eventMapFocusItemId.value = ""
                })
            }
            // This is the same role switcher as in the experimental branch, with the same close
            // order on each action.
            if (showRoleSwitcher.value) {
                RoleSwitcherDialog(
                    roles = roles,
                    onDismiss = { showRoleSwitcher.value = false },
                    onOpenRole = {
                        onSelectRole(it)
                        showRoleSwitcher.value = false
                    },
                    onOpenProfileRoleSection = {
                        showRoleSwitcher.value = false
                        onOpenProfileRoleSection()
                    }
                )
            }
            // When activeTaskType equals the escaped literal compared here, the force-route status
            // is hidden from the lamp and the dialog. In that case busy state rests only on
            // inviteTaskRunning.
            val trackingDisplayStatus = if (activeTaskType.value == "\u9080\u8bf7") null else forceRouteStatus.value
            // A null status counts as not busy because of the == true comparison. An invite task
            // marks the lamp busy even with no force-route status.
            val isTrackingBusy = trackingDisplayStatus?.hasActiveTask == true || inviteTaskRunning.value
            // The error state comes only from the unread flag and is independent of busy, so the
            // lamp can be busy and in error at once.
            val isTrackingError = unreadTaskError.value
            // Tapping the lamp only opens the status dialog. Acknowledging happens when that
            // dialog closes.
            DeskTrackingStatusLamp(
                modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = (88.dp * scale), end = (12.dp * scale)),
                isBusy = isTrackingBusy,
                isError = isTrackingError,
                scale = scale,
                onClick = { showTrackingStatusDialog.value = true }
            )
            // The button appears only when the config has both enabled and buttonVisible set.
            if (eventMapConfig.value.enabled && eventMapConfig.value.buttonVisible) {
                // Opening the map from here always clears the focus id. The latest item id is then
                // stored as seen under eventMapSeenKey. A blank latest id writes nothing, so any
                // previously stored value stays. apply() writes asynchronously.
                DeskEventMapButton(
                    modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = (128.dp * scale), end = (12.dp * scale)),
                    scale = scale,
                    onClick = {
                        val seenId = eventMapConfig.value.latestItemId
                        eventMapFocusItemId.value = ""
                        showEventMap.value = true
                        if (seenId.isNotBlank()) deskHomePrefs.edit().putString(eventMapSeenKey, seenId).apply()
                    }
                )
            }
            // zIndex 150 is the highest z-index set among this Box's children, so the handle draws
            // above the photos (up to 20), the photo overlay (60–63) and the test panel (90).
            ExperimentalHomeHandle(
                modifier = Modifier.zIndex(150f).align(Alignment.TopEnd).statusBarsPadding().padding(top = (170.dp * scale), end = (12.dp * scale)),
                label = "New",
                onOpen = { showExperimentalHome.value = true }
            )
            // The dialog reuses the trackingDisplayStatus, isTrackingBusy and isTrackingError
            // values computed above for the lamp, so it describes the same state the lamp showed.
            if (showTrackingStatusDialog.value) {
                // The title is chosen by priority: error first, then busy, then the default. Each
                // choice is an escaped literal.
                val dialogTitle = if (isTrackingError) "\u8bb0\u5f55\u5f02\u5e38" else if (isTrackingBusy) "\u4efb\u52a1\u8fdb\u5ea6" else "\u63d0\u793a"
                // While busy, the text is built live from the active task type, its trigger time,
                // the displayed status and the current message. Otherwise it shows the last stored
                // task detail.
                val dialogText = if (isTrackingBusy) buildDeskTaskDetail(activeTaskType.value, activeTaskTriggeredAt.value, trackingDisplayStatus, forceRouteMessage.value) else lastTaskDetail.value
                // Both back-dismiss and OK hide the dialog and acknowledge the exact status shown
                // in this composition, using identical arguments. A change to one path should be
                // mirrored in the other, or the two ways of closing would leave different task
                // state behind.
                AlertDialog(
                    onDismissRequest = {
                        showTrackingStatusDialog.value = false
                        acknowledgeTaskStatus(
                            prefs = deskHomePrefs,
                            unreadTaskError = unreadTaskError,
                            dismissedForceRouteKey = dismissedForceRouteKey,
                            forceRouteStatus = forceRouteStatus,
                            activeTaskType = activeTaskType,
                            activeTaskTriggeredAt = activeTaskTriggeredAt,
                            lastTaskDetail = lastTaskDetail,
                            taskMessage = forceRouteMessage,
                            inviteTaskRunning = inviteTaskRunning,
                            activeInviteSceneRecordId = activeInviteSceneRecordId,
                            dismissedInviteSceneRecordId = dismissedInviteSceneRecordId,
                            status = trackingDisplayStatus
                        )
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            showTrackingStatusDialog.value = false
                            acknowledgeTaskStatus(
                                prefs = deskHomePrefs,
                                unreadTaskError = unreadTaskError,
                                dismissedForceRouteKey = dismissedForceRouteKey,
                                forceRouteStatus = forceRouteStatus,
                                activeTaskType = activeTaskType,
                                activeTaskTriggeredAt = activeTaskTriggeredAt,
                                lastTaskDetail = lastTaskDetail,
                                taskMessage = forceRouteMessage,
                                inviteTaskRunning = inviteTaskRunning,
                                activeInviteSceneRecordId = activeInviteSceneRecordId,
                                dismissedInviteSceneRecordId = dismissedInviteSceneRecordId,
                                status = trackingDisplayStatus
                            )
                        }) { Text("OK") }
                    },
                    title = { Text(dialogTitle) },
                    text = {
                        TaskStatusDialogCall(
                            dialogTitle, "", "", "", activeTaskType.value, dialogText, emptyList(), true, false, null, isTrackingError, "", 1f,
                            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, 0, 0, 0
                        )(currentComposer, 0)
                    }
                )
            }
            // The force-route status bar is only drawn in test mode.
            if (testModeEnabled.value) {
                ForceRouteStatusBar(
                    status = forceRouteStatus.value,
                    message = forceRouteMessage.value,
                    scale = scale,
                    onDismiss = {
                        if (activeInviteSceneRecordId.value > 0 && forceRouteMessage.value.isNotBlank()) {
                            // If an invite scene record is active and a message is on screen, that
                            // record id is remembered as dismissed before the message is cleared.
                            // The order matters because clearing the message first would make the
                            // check fail.
                            dismissedInviteSceneRecordId.value = activeInviteSceneRecordId.value
                        }
                        forceRouteMessage.value = ""
                        val current = forceRouteStatus.value
                        if (current != null) {
                            // The in-memory key is set before the write because the prefs write
                            // reads dismissedForceRouteKey.value. It is persisted under
                            // "dismissed_force_route_key" so it survives a process restart.
                            dismissedForceRouteKey.value = dismissKey(current)
                            deskHomePrefs.edit().putString("dismissed_force_route_key", dismissedForceRouteKey.value).apply()
                            // Clearing the status removes the bar's content. Note that the bar's
                            // refresh action runs forceRouteRefresh in coroutineScope, and that
                            // may set a status again.
                            forceRouteStatus.value = null
                        }
                    },
                    onRefresh = { coroutineScope.launch { forceRouteRefresh(backendBaseUrl, userId, context, forceRouteMessage, forceRouteStatus) } },
                    modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(horizontal = (26.dp * scale)).padding(top = (66.dp * scale))
                )
            }
            // These are the photos laid out on the desk. Their order decides z-order below.
            val loose = deskPhotos.value
            // The stack position is the second built-in spec, or the first when there is only one.
            // This requires DeskPhotoSpecs to be non-empty, since first() throws on an empty list.
            val stackTarget = DeskPhotoSpecs.getOrElse(1) { DeskPhotoSpecs.first() }
            // Animates between 0 (spread) and 1 (stacked) over 500ms with ease-out when
            // photosStacked flips. An interrupted animation continues from its current value
            // instead of jumping.
            val stackT by animateFloatAsState(targetValue = (if (photosStacked.value) 1.0f else 0.0f), animationSpec = tween(500, 0, FastOutSlowInEasing), label = "photoStack")
            // Each photo blends its own offset, rotation, scale and width toward the stack target
            // by stackT. The start x is maxWidth × spec.x, for example 0.1 × 360dp = 36dp, and the
            // end x is maxWidth × stackTarget.x. The photo at index 1 always sits on top at z 20.
            // The others use 8 − index while spread and 10 − index once stackT passes 0.5, so
            // index 0 goes from 8 to 10 and index 2 from 6 to 8. Tapping any photo selects it,
            // which opens the overlay below.
            loose.forEachIndexed { index, spec ->
                PolaroidPhoto(
                    spec.caption,
                    spec.imageUrl,
                    Modifier
                        .offset(x = lerpDp(maxWidth * spec.x, maxWidth * stackTarget.x, stackT), y = lerpDp(maxHeight * spec.y, maxHeight * stackTarget.y, stackT))
                        .zIndex(if (index == 1) 20.0f else (if ((stackT > 0.5f)) 10.0f else 8.0f) - index)
                        .graphicsLayer {
                            // Rotations blend from the photo's own tilt to the stack target's
                            // tilt, so stacked photos share one angle.
                            rotationZ = lerpFloat(spec.rotationZ, stackTarget.rotationZ, stackT)
                            rotationX = lerpFloat(spec.rotationX, stackTarget.rotationX, stackT)
                            rotationY = lerpFloat(spec.rotationY, stackTarget.rotationY, stackT)
                            // Stacked photos shrink to 96% on both axes.
                            scaleX = lerpFloat(1.0f, 0.96f, stackT)
                            scaleY = lerpFloat(1.0f, 0.96f, stackT)
                            // graphicsLayer takes cameraDistance in pixels, so multiplying by
                            // density keeps the perspective of rotationX and rotationY the same
                            // across screen densities.
                            cameraDistance = (density * 18.0f)
                        }
                        .clickable { selectedPhoto.value = spec },
                    lerpDp(maxWidth * spec.width * scale, maxWidth * stackTarget.width * scale, stackT),
                    true
                )
            }
            // This repeats the experimental branch's rule: tomorrow's first publish time during a
            // late-start warning, otherwise the next companion event.
            val bottomPillText = if (todayRecordPlan.value.lateStartWarning && todayRecordPlan.value.tomorrowFirstPublishAt > 0L) nextCompanionEventShortText(NextCompanionEvent(todayRecordPlan.value.tomorrowFirstPublishAt, isTomorrow = true)) else nextCompanionEventShortText(recordNextEvent.value)
            // The pill appears only while recording, while tracking, or during a late-start
            // warning, and only when the text is non-blank.
            if ((todayRecordPlan.value.recordActive || isTrackingEnabled || todayRecordPlan.value.lateStartWarning) && bottomPillText.isNotBlank()) {
                CompanionTimePill(text = bottomPillText, scale = scale, modifier = Modifier.align(Alignment.BottomStart).padding(start = (38.dp * scale), bottom = (232.dp * scale)))
            }
            // The invite queue counts as active when it has active items and either has no expiry
            // (zero or negative expiresAt) or has not yet reached it. For example, expiresAt 0
            // with 2 active items counts as active at any time.
            val inviteTimelineActive = inviteQueueStatus.value.activeCount > 0 && (inviteQueueStatus.value.expiresAt <= 0L || System.currentTimeMillis() < inviteQueueStatus.value.expiresAt)
            // Adds the queue's active items, counted only while active, to the locally pending
            // estimates. For example, 2 active plus 1 pending gives 3, and the same with an
            // expired queue gives 1.
            val inviteTimelineCount = (if (inviteTimelineActive) inviteQueueStatus.value.activeCount else 0) + pendingInviteEstimates.value.size
            // Takes the earliest candidate time. The candidates are the queue's nearest estimate
            // (only while active and positive) and, for each pending estimate, its startedAt plus
            // 300,000ms. For example, startedAt 1,000,000 yields 1,300,000. With no candidates the
            // result is 0.
            val inviteEstimatedMillis = listOfNotNull(if (inviteTimelineActive && inviteQueueStatus.value.nearestEstimatedAt > 0L) inviteQueueStatus.value.nearestEstimatedAt else null, *(pendingInviteEstimates.value.map { it.startedAt + 5 * 60 * 1000L }).toTypedArray()).minOrNull() ?: 0L
            val inviteBottomPillText = inviteEstimatedTimeText(inviteEstimatedMillis)
            // The invite pill needs both a positive count and a non-blank time text. Its marker
            // count equals the combined count from above.
            if (inviteTimelineCount > 0 && inviteBottomPillText.isNotBlank()) {
                CompanionTimePill(text = inviteBottomPillText, scale = scale, modifier = Modifier.align(Alignment.BottomEnd).padding(end = (38.dp * scale), bottom = (232.dp * scale)), markerCount = inviteTimelineCount, markerSpacing = 78.dp)
            }
            // Both action buttons have weight 1, so they split the row width equally after the
            // 14dp × scale gap. The row sits 156dp × scale above the bottom edge, just above the
            // bottom nav.
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp * scale), verticalAlignment = Alignment.Top, modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(start = (28.dp * scale), end = (28.dp * scale)).padding(bottom = 156.dp * scale)) {
                // The label follows a three-way rule: one literal while recording, another after a
                // stop, and a third otherwise. running mirrors recordActive. The bounds are
                // refreshed on every layout pass and feed the onboarding overlay.
                DeskActionButton(
                    label = if (todayRecordPlan.value.recordActive) "\u540c\u884c\u4e2d" else (if (todayRecordPlan.value.recordStopped) "\u7ee7\u7eed\u540c\u884c" else "\u5f00\u542f\u540c\u884c"),
                    caption = "\u4e0eTA\u540c\u884c",
                    labelColor = Color(4294925982L),
                    captionColor = Color(4294930089L),
                    iconRes = R.drawable.desk_record_icon,
                    size = 60.dp,
                    topOffset = 10.dp,
                    scale = scale,
                    running = todayRecordPlan.value.recordActive,
                    onClick = {
                        if (todayRecordPlan.value.recordActive) {
                            // While recording, a tap reopens the start-record confirmation instead
                            // of going through the location entry again.
                            showStartRecordConfirm.value = true
                        } else {
                            // When not recording, the start goes through the location-permission
                            // entry with source StartRecord, the same path the hidden test panel
                            // uses.
                            requestLocationEntry(
                                context = context,
                                showStartEntry = showStartRecordConfirm,
                                coroutineScope = coroutineScope,
                                backendBaseUrl = backendBaseUrl,
                                homePrefs = deskHomePrefs,
                                userId = userId,
                                taskMessage = forceRouteMessage,
                                pendingInviteEstimates = pendingInviteEstimates,
                                activeTaskType = activeTaskType,
                                activeTaskTriggeredAt = activeTaskTriggeredAt,
                                activeInviteSceneRecordId = activeInviteSceneRecordId,
                                inviteTaskRunning = inviteTaskRunning,
                                lastTaskDetail = lastTaskDetail,
                                unreadTaskError = unreadTaskError,
                                forceRouteStatus = forceRouteStatus,
                                dismissedForceRouteKey = dismissedForceRouteKey,
                                refreshedForceRouteRunId = refreshedForceRouteRunId,
                                testModeEnabled = testModeEnabled,
                                inviteQueueStatus = inviteQueueStatus,
                                locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                                showLocationPermissionDialog = showLocationPermissionDialog,
                                source = LocationPermissionEntry.StartRecord
                            )
                        }
                    },
                    modifier = Modifier.weight(1.0f).onGloballyPositioned { recordButtonBounds.value = it.boundsInRoot() }
                )
                // The invite button always reports running as false. A tap goes through
                // requestInviteWithCost with the invite-mode dialog flag. Its bounds are recorded
                // only in this classic layout, which is the only place the overlay receives invite
                // bounds.
                DeskActionButton(
                    label = "\u9080\u8bf7",
                    caption = "\u5206\u4eab\u573a\u666f",
                    labelColor = Color(4285359103L),
                    captionColor = Color(4285688831L),
                    iconRes = R.drawable.desk_invite_icon,
                    size = 82.dp,
                    topOffset = 8.dp,
                    scale = scale,
                    running = false,
                    onClick = { requestInviteWithCost(showInviteModeDialog) },
                    modifier = Modifier.weight(1.0f).onGloballyPositioned { inviteButtonBounds.value = it.boundsInRoot() }
                )
            }
            // onHome is a no-op on this screen. The profile item reports its bounds for
            // onboarding.
            DeskBottomNav(modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = (28.dp * scale), vertical = (28.dp * scale)), scale = scale, onHome = { }, onHistory = onOpenDetail, onProfile = onOpenProfile, onProfileNavBoundsChanged = { profileNavBounds.value = it })
            // This check extends the experimental branch's dialog check with the selected photo
            // and the full-screen photo, so the tutorial never covers an open photo.
            val noOverlayOpen = !showEventMap.value && !showRoleSwitcher.value && !showTrackingStatusDialog.value && !showTestPanel.value && selectedPhoto.value == null && fullImagePhoto.value == null && !showStartRecordConfirm.value && !showStopRecordConfirm.value && !showTodayRecordPointShortage.value && !showTodayRecordStopPlanConfirm.value && !showInviteModeDialog.value && !showInviteSourceDialog.value && !showInvitePointConfirm.value && !showForcePointConfirm.value && showLocationPermissionDialog.value == null
            // The classic layout shows only the first-login tutorial, ignoring
            // showManualOnboarding, and does not wait for the record button's bounds. onFinish
            // clears only the first-login flag.
            if (showFirstLoginOnboarding.value && noOverlayOpen) {
                FirstLoginOnboardingOverlay(
                    userId = userId,
                    recordButtonBounds = recordButtonBounds.value,
                    inviteButtonBounds = inviteButtonBounds.value,
                    profileNavBounds = profileNavBounds.value,
                    roleAvatarBounds = roleAvatarBounds.value,
                    onFinish = { showFirstLoginOnboarding.value = false }
                )
            }
            // A selected photo opens a modal overlay: a scrim, the enlarged copy of the photo, a
            // hint, and a pager while expanded.
            val activeSpec = selectedPhoto.value
            if (activeSpec != null) {
                // This animation is composed only while a photo is selected, and
                // animateFloatAsState starts at its current target. So the 430ms expansion plays
                // only when expanded changes after the overlay appears.
                val expandT by animateFloatAsState(targetValue = (if (expanded.value) 1.0f else 0.0f), animationSpec = tween(430, 0, FastOutSlowInEasing), label = "photoExpand")
                // The scrim darkens up to 32% black as expandT reaches 1. Tapping it only sets
                // expanded to false and leaves selectedPhoto untouched.
                Box(modifier = Modifier.fillMaxSize().zIndex(60.0f).background(Color.Black.copy(alpha = (expandT * 0.32f))).clickable { expanded.value = false })
                // The copy moves from its desk spot to (cardX, restingTop), loses its tilt and
                // grows to 102%. The empty, indication-free clickable takes taps on the photo
                // itself, so they do not fall through to the scrim and collapse it.
                val photoModifier = Modifier.zIndex(62.0f).offset(x = lerpDp(maxWidth * activeSpec.x, cardX, expandT), y = lerpDp(maxHeight * activeSpec.y, restingTop, expandT)).graphicsLayer { rotationZ = lerpFloat(activeSpec.rotationZ, 0.0f, expandT); rotationX = lerpFloat(activeSpec.rotationX, 0.0f, expandT); rotationY = lerpFloat(activeSpec.rotationY, 0.0f, expandT); scaleX = lerpFloat(1.0f, 1.02f, expandT); scaleY = lerpFloat(1.0f, 1.02f, expandT); cameraDistance = (density * 18.0f) }.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { }
                // The width grows from the photo's desk width to the card width, for example 0.3 ×
                // 360dp = 108dp up to 309.6dp. Unlike the desk photos, it is not multiplied by
                // scale.
                val liveW = lerpDp(maxWidth * activeSpec.width, cardW, expandT)
                // Tapping the enlarged photo opens the full-screen dialog for the same spec.
                PolaroidPhoto(activeSpec.caption, activeSpec.imageUrl, photoModifier, liveW, false, true, { fullImagePhoto.value = activeSpec })
                // The hint text fades in with the expansion, up to 78% opacity.
                Text(text = "轻点空白处收回照片", modifier = Modifier.zIndex(63.0f).align(Alignment.BottomCenter).padding(bottom = 46.dp), color = Color.White.copy(alpha = (expandT * 0.78f)), fontSize = 13.sp)
                // Enlarged, the photo steps through the desk's photos in place.
                val photos = deskPhotos.value
                // indexOf uses equality, so a selection that is no longer in the list gives −1 and
                // hides the pager. Among equal specs, the first one wins.
                val at = photos.indexOf(activeSpec)
                // The pager appears only while expanded.
                if (expanded.value && at >= 0) {
                    // Swapping the selection keeps expandT at 1. At that point the offset no
                    // longer depends on the spec, so the new photo appears at the same card
                    // position without re-animating.
                    val show: (Int) -> Unit = { selectedPhoto.value = photos[it] }
                    // Out-of-range neighbours fall back to the current photo, and the two flags
                    // gate the arrows. For example, with 3 photos at index 0 the arguments are
                    // current, current, photos[1], flags false and true.
                    DeskPhotoPageCall(
                        photos.getOrElse(at - 1) { activeSpec }, activeSpec, photos.getOrElse(at + 1) { activeSpec }, at, photos.size, at > 0, at < photos.lastIndex,
                        { show(at - 1) }, { show(at + 1) }, { expanded.value = false }, show,
                        Modifier.zIndex(63.0f).align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 72.dp), 0, 0, 0
                    )(currentComposer, 0)
                }
            }
            // The full-image dialog is independent of the expanded overlay and closes by clearing
            // fullImagePhoto.
            val detailPhoto = fullImagePhoto.value
            if (detailPhoto != null) {
                // The file-name hint uses the caption, or a fixed literal when the caption is
                // blank.
                val galleryImageSaver = rememberDeskGalleryImageSaver(imageUrl = detailPhoto.imageUrl, fileNameHint = detailPhoto.caption.ifBlank { "首页照片" })
                DeskFullImageDialog(spec = detailPhoto, onClose = { fullImagePhoto.value = null }, saveImage = galleryImageSaver)
            }
            // The test panel sits at z 90, above the photo overlay and below the experimental-home
            // handle.
            if (showTestPanel.value) {
                // Starting tracking closes the panel and reuses the StartRecord location entry.
                // Stopping closes it and asks for confirmation. Toggling test mode flips the flag
                // first and then picks the message from the new value. Force point goes through
                // requestForcePointWithCost. Both refresh actions launch in coroutineScope, so
                // they outlive a recomposition but not that scope.
                DeskTestPanel(
                    backendBaseUrl = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) },
                    isTrackingEnabled = isTrackingEnabled,
                    forceRouteStatus = forceRouteStatus.value,
                    message = forceRouteMessage.value,
                    testModeEnabled = testModeEnabled.value,
                    scale = scale,
                    onDismiss = { showTestPanel.value = false },
                    onOpenGpsTools = {
                        showTestPanel.value = false
                        onOpenGpsTools()
                    },
                    onStartTracking = {
                        showTestPanel.value = false
                        requestLocationEntry(
                            context = context,
                            showStartEntry = showStartRecordConfirm,
                            coroutineScope = coroutineScope,
                            backendBaseUrl = backendBaseUrl,
                            homePrefs = deskHomePrefs,
                            userId = userId,
                            taskMessage = forceRouteMessage,
                            pendingInviteEstimates = pendingInviteEstimates,
                            activeTaskType = activeTaskType,
                            activeTaskTriggeredAt = activeTaskTriggeredAt,
                            activeInviteSceneRecordId = activeInviteSceneRecordId,
                            inviteTaskRunning = inviteTaskRunning,
                            lastTaskDetail = lastTaskDetail,
                            unreadTaskError = unreadTaskError,
                            forceRouteStatus = forceRouteStatus,
                            dismissedForceRouteKey = dismissedForceRouteKey,
                            refreshedForceRouteRunId = refreshedForceRouteRunId,
                            testModeEnabled = testModeEnabled,
                            inviteQueueStatus = inviteQueueStatus,
                            locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                            showLocationPermissionDialog = showLocationPermissionDialog,
                            source = LocationPermissionEntry.StartRecord
                        )
                    },
                    onStopTracking = {
                        showTestPanel.value = false
                        showStopRecordConfirm.value = true
                    },
                    onToggleTestMode = {
                        testModeEnabled.value = !testModeEnabled.value
                        forceRouteMessage.value =
                            if (testModeEnabled.value) {
                                "测试模式已开启：邀请、强制取点、自动剧场不计入今日次数"
                            } else {
                                "测试模式已关闭，后续任务恢复计入今日次数"
                            }
                    },
                    onForcePoint = {
                        requestForcePointWithCost(
                            pointSummary = pointSummary,
                            testModeEnabled = testModeEnabled,
                            showForcePointConfirm = showForcePointConfirm,
                            context = context,
                            showStartRecordConfirm = showStartRecordConfirm,
                            coroutineScope = coroutineScope,
                            backendBaseUrl = backendBaseUrl,
                            deskHomePrefs = deskHomePrefs,
                            userId = userId,
                            forceRouteMessage = forceRouteMessage,
                            pendingInviteEstimates = pendingInviteEstimates,
                            activeTaskType = activeTaskType,
                            activeTaskTriggeredAt = activeTaskTriggeredAt,
                            activeInviteSceneRecordId = activeInviteSceneRecordId,
                            inviteTaskRunning = inviteTaskRunning,
                            lastTaskDetail = lastTaskDetail,
                            unreadTaskError = unreadTaskError,
                            forceRouteStatus = forceRouteStatus,
                            dismissedForceRouteKey = dismissedForceRouteKey,
                            refreshedForceRouteRunId = refreshedForceRouteRunId,
                            inviteQueueStatus = inviteQueueStatus,
                            locationPermissionDeniedMessage = locationPermissionDeniedMessage,
                            showLocationPermissionDialog = showLocationPermissionDialog
                        )
                    },
                    onRefreshForceRoute = { coroutineScope.launch { forceRouteRefresh(backendBaseUrl, userId, context, forceRouteMessage, forceRouteStatus) } },
                    onRefreshInviteStatus = { coroutineScope.launch { refreshInviteQueueStatus(backendBaseUrl, userId, context, inviteQueueStatus) } },
                    modifier = Modifier.fillMaxSize().zIndex(90.0f)
                )
            }
        }
    }
}
