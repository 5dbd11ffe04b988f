package com.example.gpstest

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

/**
 * The backend serves the legal pages, e.g. "http://host:8787/" + "/terms.html" gives
 * "http://host:8787/terms.html".
 */
internal fun String.legalPageUrl(path: String): String = trim().trimEnd('/') + path

@JvmName("legalPageUrlOf")
internal fun legalPageUrl(baseUrl: String, path: String): String = baseUrl.legalPageUrl(path)

/**
 * Opens the page in the browser. Without one the tap does nothing, so the user stays where they
 * are.
 */
internal fun Context.openExternalUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
    }
}

@JvmName("openExternalUrlWith")
internal fun openExternalUrl(context: Context, url: String) = context.openExternalUrl(url)

/**
 * The address typed on the login card wins; else the saved one.
 */
internal fun effectiveBackendUrl(context: Context, backendInput: MutableState<String>, backendBaseUrl: String): String =
    backendInput.value.trim().trimEnd('/').ifBlank { backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) } }
