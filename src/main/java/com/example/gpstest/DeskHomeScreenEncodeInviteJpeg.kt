/*
 * Compresses a bitmap to JPEG at quality 92 on the Default dispatcher and returns the bytes, which
 * keeps the CPU-heavy compression off the caller's thread.
 */
package com.example.gpstest

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun encodeInviteJpeg(
    bitmap: Bitmap
): ByteArray {
    return withContext(Dispatchers.Default) {
        ByteArrayOutputStream().use { output ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, output)
            output.toByteArray()
        }
    }
}
