/*
 * Keeps one draft of the role being edited in remembered fields, which startEditing fills from a
 * role. A non-null editingRole both shows the editor and is the role handed back on save. Both
 * pickers pass the draft's asset id and URL holders to the upload code and share roleUploading, so
 * either upload blocks picking and saving. Deleting, refreshing and saving go straight to the
 * caller's callbacks; this section keeps no copy of the role list.
 */
package com.example.gpstest

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.gpstest.ui.theme.AppMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lists the roles and edits one at a time. Saving hands name, gender and the uploaded asset ids to
 * onSaveRole; a blank asset id goes as null, which leaves the role's picture unchanged.
 */
@Composable
internal fun UserProfileRoleSection(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    mobileRoles: List<MobileUserRole>,
    activeMobileRole: MobileUserRole?,
    roleMessage: String,
    message: MutableState<String>,
    portraitAuditDialogMessage: MutableState<String>,
    onRefreshRoles: () -> Unit,
    onSaveRole: (String, String, String?, String?, MobileUserRole) -> Unit,
    onDeleteRole: (MobileUserRole) -> Unit,
) {
    // Null means no editor is drawn; otherwise it is the role passed as the last argument to
    // onSaveRole.
    val editingRole = remember { mutableStateOf<MobileUserRole?>(null) }
    val roleName = remember { mutableStateOf("") }
    val roleGender = remember { mutableStateOf("") }
    // The asset ids are what save sends; the URL holders only feed the previews.
    val roleAvatarAssetId = remember { mutableStateOf("") }
    val roleAvatarUrl = remember { mutableStateOf("") }
    val roleImageAssetId = remember { mutableStateOf("") }
    val roleImageUrl = remember { mutableStateOf("") }
    // Shared by both pickers: while it is set, both pick buttons and the save button are disabled.
    val roleUploading = remember { mutableStateOf(false) }
    // A cancelled pick gives a null uri and starts no upload.
    val roleAvatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                uploadRoleAvatar(backendBaseUrl, context, uri, authState, message, roleUploading, roleAvatarAssetId, roleAvatarUrl)
            }
        }
    }
    // The image pick goes through RoleImagePickResultHandler, which is the only one that also gets
    // the portrait audit message holder.
    val roleImagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        RoleImagePickResultHandler(
            scope, backendBaseUrl, context, authState, message, roleUploading, roleImageAssetId, roleImageUrl,
            portraitAuditDialogMessage
        )
    )
    // Overwrites every draft field, so choosing another role, or the new-role button, drops
    // unsaved edits without asking.
    val startEditing = { role: MobileUserRole ->
        editingRole.value = role
        roleName.value = role.displayName
        roleGender.value = role.gender
        roleAvatarAssetId.value = role.avatarAssetId
        roleAvatarUrl.value = role.avatarUrl
        roleImageAssetId.value = role.imageAssetId
        roleImageUrl.value = role.imageUrl
    }
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) { ProfileSectionTitle("角色") }
            TextButton(onClick = onRefreshRoles, content = `ComposableSingletons$MainActivityKt`.lambda_12 as @Composable RowScope.() -> Unit)
            // A default role is never edited in place, so this blank one is saved as a new role.
            TextButton(onClick = { startEditing(MobileUserRole(id = 0, displayName = "", isDefault = true)) }, content = `ComposableSingletons$MainActivityKt`.lambda_13 as @Composable RowScope.() -> Unit)
        }
        if (roleMessage.isNotBlank()) Text(roleMessage, color = AppMuted, fontSize = 13.sp)
        mobileRoles.forEach { role ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                RolePicture(role.avatarUrl, Modifier.size(40.dp).clip(CircleShape))
                Column(modifier = Modifier.weight(1f)) {
                    // Matched by id; with no active role, no row is marked.
                    Text(role.displayName + if (role.id == activeMobileRole?.id) "（当前）" else "", fontSize = 15.sp)
                    if (role.gender.isNotBlank()) Text(role.gender, color = AppMuted, fontSize = 12.sp)
                }
                TextButton(onClick = { startEditing(role) }, content = `ComposableSingletons$MainActivityKt`.lambda_14 as @Composable RowScope.() -> Unit)
                // Default roles get no delete button.
                if (!role.isDefault) TextButton(onClick = { onDeleteRole(role) }, content = `ComposableSingletons$MainActivityKt`.lambda_15 as @Composable RowScope.() -> Unit)
            }
        }
        // Ends the column's content here when nothing is being edited, so the editor below is
        // skipped.
        val role = editingRole.value ?: return@Column
        OutlinedTextField(
            value = roleName.value,
            onValueChange = { roleName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$MainActivityKt`.lambda_27 as @Composable () -> Unit,
            singleLine = true
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Two fixed choices. A stored gender that matches neither leaves both chips off, but
            // it is still sent on save unless a chip is tapped.
            listOf("女", "男").forEach { gender ->
                FilterChip(
                    selected = roleGender.value == gender,
                    onClick = { roleGender.value = gender },
                    label = { Text(gender) }
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The previews read the draft URL holders, not the role's stored URLs.
            RolePicture(roleAvatarUrl.value, Modifier.size(56.dp).clip(CircleShape))
            // The picker is filtered to image MIME types.
            OutlinedButton(onClick = { roleAvatarPicker.launch("image/*") }, enabled = !roleUploading.value, content = `ComposableSingletons$MainActivityKt`.lambda_16 as @Composable RowScope.() -> Unit)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RolePicture(roleImageUrl.value, Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)))
            OutlinedButton(onClick = { roleImagePicker.launch("image/*") }, enabled = !roleUploading.value, content = `ComposableSingletons$MainActivityKt`.lambda_17 as @Composable RowScope.() -> Unit)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The name is trimmed before sending; a whitespace-only name keeps the button
            // disabled, because isNotBlank treats whitespace as blank. The editor closes right
            // after the call, whatever onSaveRole goes on to do.
            Button(
                onClick = {
                    onSaveRole(
                        roleName.value.trim(),
                        roleGender.value,
                        roleAvatarAssetId.value.ifBlank { null },
                        roleImageAssetId.value.ifBlank { null },
                        role
                    )
                    editingRole.value = null
                },
                enabled = !roleUploading.value && roleName.value.isNotBlank(),
                content = `ComposableSingletons$MainActivityKt`.lambda_18 as @Composable RowScope.() -> Unit
            )
            // Cancel only clears editingRole. The old field values stay until the next
            // startEditing overwrites them.
            TextButton(onClick = { editingRole.value = null }, content = `ComposableSingletons$MainActivityKt`.lambda_19 as @Composable RowScope.() -> Unit)
        }
    }
}

/**
 * A blank URL becomes a null model, so no image is requested and only the fixed background colour
 * shows. Crop fills whatever shape the caller clipped to.
 */
@Composable
private fun RolePicture(url: String, modifier: Modifier) {
    AsyncImage(
        model = url.ifBlank { null },
        contentDescription = null,
        modifier = modifier.background(Color(0xFFFFD4C5)),
        contentScale = ContentScale.Crop
    )
}
