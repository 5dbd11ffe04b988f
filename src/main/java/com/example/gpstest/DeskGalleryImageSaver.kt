package com.example.gpstest

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The save action behind the full-image dialogs (desk and timeline): downloads imageUrl and writes
 * it into the device's pictures, then tells the user whether it worked.
 */
@Composable
internal fun rememberDeskGalleryImageSaver(imageUrl: String, fileNameHint: String): () -> Unit {
    val context = LocalContext.current.applicationContext
    val scope = rememberCoroutineScope()
    // The save's state: running, how far, where it went or why not, and a save asked for meanwhile.
    val isBusy = remember { mutableStateOf(false) }
    val progress = remember { mutableStateOf(0f) }
    val resultPath = remember { mutableStateOf("") }
    val showError = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf("") }
    val showSuccess = remember { mutableStateOf(false) }
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    return remember(imageUrl, fileNameHint, context, scope) {
        val tellResult = { Toast.makeText(context, if (showSuccess.value) "已保存到相册" else errorText.value, Toast.LENGTH_SHORT).show() }
        DeskGallerySaveAction(scope, fileNameHint, imageUrl, tellResult, context, isBusy, progress, resultPath, showError, errorText, showSuccess, pendingAction)
    }
}

/**
 * Saves the image at imageUrl into the device's pictures, named after fileNameHint, in scope. A save asked
 * for while one runs waits in pendingAction and runs after it. The result lands in resultPath
 * (the new entry) and showSuccess, or in showError and errorText; then onDone tells it.
 */
internal fun launchGalleryImageSave(
    scope: CoroutineScope,
    fileNameHint: String,
    imageUrl: String,
    onDone: () -> Unit,
    context: Context,
    isBusy: MutableState<Boolean>,
    progress: MutableState<Float>,
    resultPath: MutableState<String>,
    showError: MutableState<Boolean>,
    errorText: MutableState<String>,
    showSuccess: MutableState<Boolean>,
    pendingAction: MutableState<(() -> Unit)?>
) {
    if (isBusy.value) {
        pendingAction.value = { launchGalleryImageSave(scope, fileNameHint, imageUrl, onDone, context, isBusy, progress, resultPath, showError, errorText, showSuccess, pendingAction) }
        return
    }
    isBusy.value = true
    progress.value = 0f
    scope.launch {
        val saved = saveImageToGallery(context, imageUrl, fileNameHint)
        resultPath.value = saved?.toString().orEmpty()
        showSuccess.value = saved != null
        showError.value = saved == null
        errorText.value = if (saved == null) "保存失败，请稍后再试" else ""
        progress.value = 1f
        isBusy.value = false
        // The toast needs the main thread, whichever dispatcher the caller's scope resumes on.
        withContext(Dispatchers.Main) { onDone() }
        pendingAction.value?.let { next ->
            pendingAction.value = null
            next()
        }
    }
}

/**
 * Returns the new entry, or null instead of throwing, so a network or storage failure only changes
 * the toast.
 */
internal suspend fun saveImageToGallery(context: Context, imageUrl: String, fileNameHint: String): Uri? = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        connection = (URL(imageUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 7000
            readTimeout = 15000
        }
        if (connection.responseCode !in 200..299) return@withContext null
        val bytes = connection.inputStream.use { it.readBytes() }
        val mimeType = connection.contentType?.substringBefore(';')?.takeIf { it.startsWith("image/") } ?: "image/jpeg"
        val values = ContentValues().apply {
            // File names keep letters (Chinese included) and digits; the time keeps them unique.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "${fileNameHint.filter { it.isLetterOrDigit() }.take(24)}_${System.currentTimeMillis()}.${mimeType.substringAfter('/')}")
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/LIMI")
                // Hidden from other apps until the bytes are written.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@withContext null
        val stream = resolver.openOutputStream(uri) ?: return@withContext null
        stream.use { it.write(bytes) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        }
        uri
    } catch (error: Exception) {
        null
    } finally {
        connection?.disconnect()
    }
}
