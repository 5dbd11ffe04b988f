/*
 * Builds the profile page: a scrolling column of cards for the profile, the optional duet photos,
 * the roles, the scene library and the points, followed by a logout button, a fixed bottom
 * navigation bar and a portrait audit dialog. UserProfileScreen hands its arguments to
 * UserProfilePageCall, and userProfileScreenContent renders UserProfilePage. The onAvatarPicked,
 * onDuetPhotoPicked and onRoleImagePicked helpers take a picked uri and launch the matching upload
 * in the given scope. The message, uploading and audit-dialog states are created once in
 * UserProfilePage and passed down to the sections, so results from different sections show in the
 * same banner and dialog.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.ui.theme.AppCard
import com.example.gpstest.ui.theme.AppIvory
import com.example.gpstest.ui.theme.AppMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The profile page («我的»). Values come in from the root and changes go out through the
 * callbacks; the page keeps only its own drafts, uploads and panels. With openRoleSection it
 * scrolls to the roles and then calls onRoleSectionOpened.
 */
@Composable
internal fun UserProfileScreen(
    profile: UserProfileState,
    backendBaseUrl: String,
    mobileRoles: List<MobileUserRole>,
    activeMobileRole: MobileUserRole?,
    roleMessage: String,
    authState: AuthState,
    coupleDuetModeEnabled: Boolean,
    openRoleSection: Boolean,
    onRoleSectionOpened: () -> Unit,
    onProfileChange: (UserProfileState) -> Unit,
    onRefreshRoles: () -> Unit,
    onSaveRole: (String, String, String?, String?, MobileUserRole) -> Unit,
    onDeleteRole: (MobileUserRole) -> Unit,
    onOpenHome: () -> Unit,
    onOpenTimeline: () -> Unit,
    onLogout: () -> Unit,
) {
    // Forwards every argument plus two zero integers to UserProfilePageCall, then runs the
    // returned function with the current composer and 0.
    UserProfilePageCall(
        profile, backendBaseUrl, mobileRoles, activeMobileRole, roleMessage, authState, coupleDuetModeEnabled,
        openRoleSection, onRoleSectionOpened, onProfileChange, onRefreshRoles, onSaveRole, onDeleteRole, onOpenHome,
        onOpenTimeline, onLogout, 0, 0
    )(currentComposer, 0)
}

/**
 * The page's content behind its restart wrapper (UserProfilePageCall).
 */
internal fun userProfileScreenContent(
    profile: UserProfileState,
    backendBaseUrl: String,
    mobileRoles: List<*>,
    activeMobileRole: MobileUserRole?,
    roleMessage: String,
    authState: AuthState,
    coupleDuetModeEnabled: Boolean,
    openRoleSection: Boolean,
    onRoleSectionOpened: () -> Unit,
    onProfileChange: (UserProfileState) -> Unit,
    onRefreshRoles: () -> Unit,
    onSaveRole: (String, String, String?, String?, MobileUserRole) -> Unit,
    onDeleteRole: (MobileUserRole) -> Unit,
    onOpenHome: () -> Unit,
    onOpenTimeline: () -> Unit,
    onLogout: () -> Unit,
    changed: Int,
    changed1: Int,
    composer: Composer,
    flags: Int
) {
    // The role list arrives untyped, so filterIsInstance keeps only the MobileUserRole elements
    // and drops anything else instead of failing.
    val content: @Composable () -> Unit = {
        UserProfilePage(
            profile, backendBaseUrl, mobileRoles.filterIsInstance<MobileUserRole>(), activeMobileRole, roleMessage,
            authState, coupleDuetModeEnabled, openRoleSection, onRoleSectionOpened, onProfileChange, onRefreshRoles,
            onSaveRole, onDeleteRole, onOpenHome, onOpenTimeline, onLogout
        )
    }
    // Runs the content lambda with the composer and flags that were passed in.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, flags)
}

/**
 * Avatar picker result (AvatarPickResultHandler); a cancelled pick uploads nothing.
 */
@Suppress("UNCHECKED_CAST")
internal fun onAvatarPicked(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    onProfileChange: (UserProfileState) -> Unit,
    profile: UserProfileState,
    message: MutableState<*>,
    uploading: MutableState<*>,
    portraitAuditDialogMessage: MutableState<*>,
    uri: Uri?
) {
    // Returns before launching anything, so a cancelled pick leaves the uploading flag and the
    // message untouched.
    if (uri == null) return
    scope.launch {
        // The state holders arrive untyped and are cast back to the String and Boolean types that
        // uploadAvatar takes.
        uploadAvatar(
            backendBaseUrl, context, uri, authState, onProfileChange, profile, message as MutableState<String>,
            uploading as MutableState<Boolean>, portraitAuditDialogMessage as MutableState<String>
        )
    }
}

/**
 * Duet photo picker result (DuetPhotoPickResultHandler).
 */
@Suppress("UNCHECKED_CAST")
internal fun onDuetPhotoPicked(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    onProfileChange: (UserProfileState) -> Unit,
    profile: UserProfileState,
    message: MutableState<*>,
    replacingPhotoIndex: MutableIntState,
    uploading: MutableState<*>,
    portraitAuditDialogMessage: MutableState<*>,
    uri: Uri?
) {
    // Resetting the index to -1 makes the next pick count as a new photo, not as a replacement for
    // the row tapped before the cancel.
    if (uri == null) {
        replacingPhotoIndex.intValue = -1
        return
    }
    scope.launch {
        uploadDuetPhoto(
            backendBaseUrl, context, uri, authState, onProfileChange, profile, message as MutableState<String>,
            replacingPhotoIndex, uploading as MutableState<Boolean>, portraitAuditDialogMessage as MutableState<String>
        )
    }
}

/**
 * Role image picker result (RoleImagePickResultHandler).
 */
@Suppress("UNCHECKED_CAST")
internal fun onRoleImagePicked(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    message: MutableState<*>,
    uploading: MutableState<*>,
    roleImageAssetId: MutableState<*>,
    roleImageUrl: MutableState<*>,
    portraitAuditDialogMessage: MutableState<*>,
    uri: Uri?
) {
    // As with the avatar, a null uri launches nothing; the two role image holders are cast back to
    // String for uploadRoleImage.
    if (uri == null) return
    scope.launch {
        uploadRoleImage(
            backendBaseUrl, context, uri, authState, message as MutableState<String>, uploading as MutableState<Boolean>,
            roleImageAssetId as MutableState<String>, roleImageUrl as MutableState<String>,
            portraitAuditDialogMessage as MutableState<String>
        )
    }
}

@Composable
private fun UserProfilePage(
    profile: UserProfileState,
    backendBaseUrl: String,
    mobileRoles: List<MobileUserRole>,
    activeMobileRole: MobileUserRole?,
    roleMessage: String,
    authState: AuthState,
    coupleDuetModeEnabled: Boolean,
    openRoleSection: Boolean,
    onRoleSectionOpened: () -> Unit,
    onProfileChange: (UserProfileState) -> Unit,
    onRefreshRoles: () -> Unit,
    onSaveRole: (String, String, String?, String?, MobileUserRole) -> Unit,
    onDeleteRole: (MobileUserRole) -> Unit,
    onOpenHome: () -> Unit,
    onOpenTimeline: () -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Banner text shown under the title; the sections and upload helpers write their result
    // messages into it.
    val message = remember { mutableStateOf("") }
    // One flag for the whole page; the scene and duet pick buttons are disabled while it is set.
    val uploading = remember { mutableStateOf(false) }
    // Blank hides the audit dialog; every upload that the audit refuses fills it.
    val portraitAuditDialogMessage = remember { mutableStateOf("") }
    // Keyed on profile.name, so a new name from the root replaces the draft, while edits made in
    // between stay local.
    val draftName = remember(profile.name) { mutableStateOf(profile.name) }
    val scrollState = rememberScrollState()
    // Y offset of the role card inside the scrolling column, or -1 until that card has been laid
    // out.
    val roleSectionTop = remember { mutableIntStateOf(-1) }
    val avatarPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        AvatarPickResultHandler(
            scope, backendBaseUrl, context, authState, onProfileChange, profile, message, uploading,
            portraitAuditDialogMessage
        )
    )
    // Keyed on openRoleSection, so the effect reruns each time it changes; a false value does
    // nothing.
    LaunchedEffect(openRoleSection) {
        // The scroll waits for the first roleSectionTop value of 0 or more; for a card laid out at
        // y = 840, it scrolls to 840 pixels.
        if (openRoleSection) {
            // The role card's place is known only after its first layout.
            scrollState.animateScrollTo(snapshotFlow { roleSectionTop.intValue }.first { it >= 0 })
            // Reached only after the scroll animation has finished; if openRoleSection changes
            // first, the effect is cancelled and this call does not happen.
            onRoleSectionOpened()
        }
    }
    Column(modifier = Modifier.fillMaxSize().background(AppIvory)) {
        // weight(1f) gives the scrolling part all the height above the bottom bar, so the bar
        // stays fixed.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(scrollState).statusBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("我的", color = Color(0xFF6F5048), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (message.value.isNotBlank()) Text(message.value, color = AppMuted, fontSize = 13.sp)
            ProfileSection {
                // A blank page URL is replaced by the stored one before it reaches the profile
                // card.
                ProfileCardContent(
                    avatarPicker, profile, backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) },
                    draftName, onProfileChange, uploading, message
                ).Content()
            }
            // The duet card is composed only in duet mode, so its launcher and its remembered
            // state exist only while it is shown.
            if (coupleDuetModeEnabled) {
                ProfileSection {
                    DuetPhotoSection(
                        scope, backendBaseUrl, context, authState, profile, onProfileChange, message, uploading,
                        portraitAuditDialogMessage
                    )
                }
            }
            // positionInParent is measured inside the scrolling column, which is the offset
            // animateScrollTo needs; each layout pass rewrites the value.
            ProfileSection(Modifier.onGloballyPositioned { roleSectionTop.intValue = it.positionInParent().y.toInt() }) {
                UserProfileRoleSection(
                    scope, backendBaseUrl, context, authState, mobileRoles, activeMobileRole, roleMessage, message,
                    portraitAuditDialogMessage, onRefreshRoles, onSaveRole, onDeleteRole
                )
            }
            ProfileSection { UserProfileSceneSection(scope, backendBaseUrl, context, authState, message, uploading) }
            ProfileSection { UserProfilePointsSection(scope, backendBaseUrl, context, authState, message) }
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$MainActivityKt`.lambda_6 as @Composable RowScope.() -> Unit)
        }
        // onOpenProfile does nothing, since this page is already the profile tab.
        ProfileBottomNav(selectedTab = "profile", onOpenHome = onOpenHome, onOpenTimeline = onOpenTimeline, onOpenProfile = {})
        PortraitAuditDialog(portraitAuditDialogMessage)
    }
}

@Composable
private fun ProfileSection(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Every card shares a full-width 18 dp rounded surface in AppCard colour; the modifier lets a
    // caller add extras such as position tracking.
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = AppCard) {
        Column(content = content)
    }
}

@Composable
internal fun ProfileSectionTitle(title: String) {
    Text(title, color = Color(0xFF6F5048), fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * Tells why the server refused a picture; closing it clears the message.
 */
@Composable
private fun PortraitAuditDialog(portraitAuditDialogMessage: MutableState<String>) {
    // Nothing is composed while the message is blank.
    if (portraitAuditDialogMessage.value.isBlank()) return
    AlertDialog(
        onDismissRequest = { portraitAuditDialogMessage.value = "" },
        confirmButton = { TextButton(onClick = { portraitAuditDialogMessage.value = "" }, content = `ComposableSingletons$MainActivityKt`.lambda_7 as @Composable RowScope.() -> Unit) },
        title = `ComposableSingletons$MainActivityKt`.lambda_8 as @Composable () -> Unit,
        text = { Text(portraitAuditDialogMessage.value) },
    )
}

/**
 * Shown only while the couple-space setting enables duet mode. Tapping a photo replaces it.
 */
@Composable
private fun DuetPhotoSection(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    profile: UserProfileState,
    onProfileChange: (UserProfileState) -> Unit,
    message: MutableState<String>,
    uploading: MutableState<Boolean>,
    portraitAuditDialogMessage: MutableState<String>,
) {
    // A value of -1 means the next pick adds a photo; 0 or more names the row that the pick
    // replaces. The pick handler reads this value.
    val replacingPhotoIndex = remember { mutableIntStateOf(-1) }
    // Index and URL of the photo awaiting delete confirmation; only the index is used when the
    // list is trimmed.
    val duetPhotoPendingDelete = remember { mutableStateOf<Pair<Int, String>?>(null) }
    // The last refresh time and the in-flight flag are both handed to refreshLatestDuetPhoto; the
    // flag also disables the refresh button and changes its label.
    val duetPhotoLastRefreshAt = remember { mutableStateOf(0L) }
    val duetPhotoRefreshing = remember { mutableStateOf(false) }
    val duetPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        DuetPhotoPickResultHandler(
            scope, backendBaseUrl, context, authState, onProfileChange, profile, message, replacingPhotoIndex,
            uploading, portraitAuditDialogMessage
        )
    )
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProfileSectionTitle("合拍照片")
        if (profile.duetPhotoUris.isEmpty()) Text("还没有合拍照片。", color = AppMuted, fontSize = 13.sp)
        profile.duetPhotoUris.forEachIndexed { index, url ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AsyncImage(
                    model = url,
                    contentDescription = "合拍照片",
                    modifier = Modifier.size(96.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFFFD4C5))
                        .clickable {
                            // Set before the picker is launched, so the handler knows which row to
                            // replace when the uri comes back.
                            replacingPhotoIndex.intValue = index
                            duetPicker.launch("image/*")
                        },
                    contentScale = ContentScale.Crop
                )
                TextButton(onClick = { duetPhotoPendingDelete.value = index to url }, content = `ComposableSingletons$MainActivityKt`.lambda_9 as @Composable RowScope.() -> Unit)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Clears any earlier row index, so this pick adds a photo instead of replacing one.
            Button(
                onClick = {
                    replacingPhotoIndex.intValue = -1
                    duetPicker.launch("image/*")
                },
                enabled = !uploading.value,
                content = `ComposableSingletons$MainActivityKt`.lambda_10 as @Composable RowScope.() -> Unit
            )
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // Runs in the page scope, so hiding the duet card does not cancel a
                        // refresh that has already started.
                        refreshLatestDuetPhoto(
                            backendBaseUrl, authState, onProfileChange, profile, context, duetPhotoLastRefreshAt,
                            duetPhotoRefreshing
                        )
                    }
                },
                enabled = !duetPhotoRefreshing.value
            ) { Text(if (duetPhotoRefreshing.value) "刷新中..." else "刷新") }
        }
    }
    // Without a pending delete, the function ends here and no dialog is composed.
    val pending = duetPhotoPendingDelete.value ?: return
    AlertDialog(
        onDismissRequest = { duetPhotoPendingDelete.value = null },
        title = `ComposableSingletons$MainActivityKt`.lambda_22 as @Composable () -> Unit,
        text = `ComposableSingletons$MainActivityKt`.lambda_25 as @Composable () -> Unit,
        confirmButton = {
            Button(onClick = {
                duetPhotoPendingDelete.value = null
                scope.launch {
                    // The pending holder was cleared before this request, so the dialog has
                    // already closed; the captured pending value still keeps the index for the
                    // update below.
                    val result = ProfileImageUploadClient.delete(
                        backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }, authState.userId, "duet_photo"
                    )
                    // The server's message is shown whether or not the delete succeeded.
                    message.value = result.message
                    if (result.ok) {
                        // Only on success does the local list drop the entry at the pending index;
                        // for uris [a, b, c] and index 1, the profile gets [a, c].
                        onProfileChange(profile.copy(duetPhotoUris = profile.duetPhotoUris.filterIndexed { i, _ -> i != pending.first }))
                    }
                }
            }, content = `ComposableSingletons$MainActivityKt`.lambda_11 as @Composable RowScope.() -> Unit)
        },
        dismissButton = { DuetPhotoDeleteDialogDismissButton(duetPhotoPendingDelete)() },
    )
}
