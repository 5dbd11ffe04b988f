/*
 * Exposes selectPhoto to page JavaScript and passes the item id to whichever selection callback
 * the State holds at the time of the call.
 */
package com.example.gpstest

import android.webkit.JavascriptInterface
import androidx.compose.runtime.State

class ExperimentalHomeMapPhotoBridge(
    private val currentPhotoSelection: State<(String) -> Unit>
) {
    @JavascriptInterface
    fun selectPhoto(itemId: String) {
        currentPhotoSelection.value(itemId)
    }
}
