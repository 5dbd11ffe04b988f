package com.example.gpstest

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import java.net.HttpURLConnection
import java.net.URL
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
    return remember(imageUrl, fileNameHint, context, scope) {
        {
            scope.launch {
                val saved = saveImageToGallery(context, imageUrl, fileNameHint)
                // The toast needs the main thread, whichever dispatcher the caller's scope resumes on.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, if (saved) "已保存到相册" else "保存失败，请稍后再试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/**
 * Returns false instead of throwing, so a network or storage failure only changes the toast.
 */
internal suspend fun saveImageToGallery(context: Context, imageUrl: String, fileNameHint: String): Boolean = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        connection = (URL(imageUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 7000
            readTimeout = 15000
        }
        if (connection.responseCode !in 200..299) return@withContext false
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
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@withContext false
        val stream = resolver.openOutputStream(uri) ?: return@withContext false
        stream.use { it.write(bytes) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        }
        true
    } catch (error: Exception) {
        false
    } finally {
        connection?.disconnect()
    }
}
