/*
 * Shows an image full screen in a Dialog, and can show a save confirmation AlertDialog alongside
 * it. The zoom, pan and confirm state live in MutableStates that DeskFullImageDialogContent and
 * the gesture builders read and write through the small helpers here. The confirm gesture only
 * raises the flag, and saveImage is handed to the confirm button.
 */
package com.example.gpstest

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.request.ImageRequest

/**
 * The desk photo full screen: pinch to zoom, drag to pan, tap outside to close, long-press to
 * save it through saveImage after a confirmation.
 */
@Composable
internal fun DeskFullImageDialog(spec: DeskPhotoSpec, onClose: () -> Unit, saveImage: () -> Unit) {
    val context = LocalContext.current
    // All four remembered values are keyed on imageUrl. Opening a different image therefore resets
    // the zoom to 1, the offset to zero and the confirm flag to false, and it builds a new
    // request.
    val showSaveConfirm = remember(spec.imageUrl) { mutableStateOf(false) }
    val scale = remember(spec.imageUrl) { mutableStateOf(1f) }
    val offset = remember(spec.imageUrl) { mutableStateOf(Offset.Zero) }
    val originalImageModel = remember(spec.imageUrl) { ImageRequest.Builder(context).data(spec.imageUrl).build() }
    // Turning off the platform default width lets the content span the whole screen instead of the
    // usual dialog width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        DeskFullImageDialogContent(onClose, spec, showSaveConfirm, scale, offset, originalImageModel)
    }
    // The AlertDialog is composed outside the Dialog, so it opens as a separate window while the
    // image stays open.
    if (showSaveConfirm.value) {
        AlertDialog(
            onDismissRequest = { showSaveConfirm.value = false },
            title = { Text("保存照片") },
            text = { Text("把这张照片保存到相册？") },
            confirmButton = { DeskFullImageConfirmButton(showSaveConfirm, saveImage) { Text("保存") } },
            dismissButton = { DeskFullImageCancelButton(showSaveConfirm) { Text("取消") } }
        )
    }
}

/**
 * The returned block has the type that Modifier.pointerInput takes.
 */
internal fun deskFullImageSaveConfirmGesture(showSaveConfirm: MutableState<Boolean>): suspend PointerInputScope.() -> Unit = {
    detectSaveConfirmTap(showSaveConfirm)
}

internal fun deskFullImageZoomGesture(scale: MutableState<Float>, offset: MutableState<Offset>): suspend PointerInputScope.() -> Unit = {
    detectScaleAndPan(scale, offset)
}

internal fun readScale(scale: MutableState<Float>): Float = scale.value

internal fun writeScale(scale: MutableState<Float>, value: Float) {
    scale.value = value
}

internal fun readOffset(offset: MutableState<Offset>): Offset = offset.value

internal fun writeOffset(offset: MutableState<Offset>, value: Offset) {
    offset.value = value
}

internal fun setSaveConfirm(showSaveConfirm: MutableState<Boolean>, value: Boolean) {
    showSaveConfirm.value = value
}

/**
 * The desk's name for the shared layout guard: a cap never goes negative or infinite.
 */
internal fun deskSafeNonNegative(value: Dp): Dp = safeNonNegative(value)
