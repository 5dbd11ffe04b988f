/*
 * Reads a picked content URI into bytes, or returns null if no stream opens.
 */
package com.example.gpstest

import android.content.Context
import android.net.Uri

suspend fun readPickedImageBytes(context: Context, uri: Uri): ByteArray? =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
