package com.example.gpstest

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Holds references to the caller's MutableState objects, so reads here and writes from the
 * callbacks reach the same state the caller observes.
 */
internal class ProfileCardContent(
  private val avatarPicker: ManagedActivityResultLauncher<String, Uri?>,
  private val profile: UserProfileState,
  private val backendBaseUrl: String,
  private val draftName: MutableState<String>,
  private val onProfileChange: (UserProfileState) -> Unit,
  private val uploading: MutableState<Boolean>,
  private val message: MutableState<String>,
) {
  @Composable
  fun Content() {
    Column(
      modifier =
        Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
      Text("个人资料", color = Color(0xFF6F5048), fontSize = 16.sp, fontWeight = FontWeight.Bold)
      Row(
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)
      ) {
        // The modifier order matters: clip comes before background, so the fill is drawn as a
        // circle and the image and click ripple are bounded by it.
        Box(
          modifier =
            Modifier.size(74.dp)
              .clip(CircleShape)
              .background(Color(0xFFFFD4C5))
              .clickable { avatarPicker.launch("image/*") }
        ) {
          // When the resolved value is blank, no image is drawn and only the circular fill shows.
          val avatar = resolveUserAvatarUri(profile.avatarUri, backendBaseUrl)
          if (avatar.isNotBlank()) {
            // A null contentDescription marks the image as decorative, and Crop fills the whole
            // 74dp circle without letterboxing.
            AsyncImage(
              model = avatar,
              contentDescription = null,
              modifier = Modifier.fillMaxSize(),
              contentScale = ContentScale.Crop
            )
          }
        }
        Column(
          modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
          // Edits stay in draftName until the save button is pressed, so the displayed profile
          // name does not change while typing.
          OutlinedTextField(
            value = draftName.value,
            onValueChange = { draftName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("名称") },
            singleLine = true)
          Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // For example, "  Ann " is saved as "Ann". The trimmed value is not written back to
            // draftName, and the success message is set every time, even when the name is
            // unchanged.
            Button(
              onClick = {
                val nextName = draftName.value.trim()
                // A blank name falls back to the default profile name.
                onProfileChange(profile.copy(name = nextName.ifBlank { "limi" }))
                message.value = "名字保存成功。"
              },
              modifier = Modifier.height(40.dp).weight(1f),
              enabled = !uploading.value,
              contentPadding = PaddingValues(6.dp, 0.dp)
            ) {
              Text("修改")
            }
            OutlinedButton(
              onClick = { avatarPicker.launch("image/*") },
              modifier = Modifier.height(40.dp).weight(1f),
              enabled = !uploading.value,
              contentPadding = PaddingValues(6.dp, 0.dp)
            ) {
              AvatarButtonLabel(profile)
            }
          }
        }
      }
    }
  }
}

/**
 * The avatar button asks for a first upload until the profile has its own avatar.
 */
@Composable
internal fun AvatarButtonLabel(profile: UserProfileState) {
  // Any avatarUri that differs from the value a freshly constructed UserProfileState starts with
  // counts as the user's own avatar.
  Text(if (profile.avatarUri == UserProfileState().avatarUri) "上传头像" else "更换头像")
}
