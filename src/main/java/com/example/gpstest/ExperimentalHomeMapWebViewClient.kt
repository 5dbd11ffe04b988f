/*
 * Once a page finishes loading, injects a script built by experimentalMapDotScript from the
 * focused item id, map center, current coordinates and an optional target vertical fraction. All
 * inputs are fixed at construction, so every finished load, reloads included, runs the same
 * script.
 */
package com.example.gpstest

import android.webkit.WebView
import android.webkit.WebViewClient

class ExperimentalHomeMapWebViewClient(
    private val focusedItemId: String,
    private val centerLatitude: Double,
    private val centerLongitude: Double,
    private val currentLatitude: Double,
    private val currentLongitude: Double,
    private val targetYFraction: Float?
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A null view skips injection, and the null callback discards the script's result.
        view?.evaluateJavascript(
            experimentalMapDotScript(
                focusedItemId = focusedItemId,
                centerLatitude = centerLatitude,
                centerLongitude = centerLongitude,
                currentLatitude = currentLatitude,
                currentLongitude = currentLongitude,
                targetYFraction = targetYFraction
            ),
            null
        )
    }
}
