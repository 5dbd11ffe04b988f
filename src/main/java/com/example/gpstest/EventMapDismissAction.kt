/*
 * Suspends for 170 ms and then calls onDismiss; if the coroutine is cancelled during the delay,
 * onDismiss is never called.
 */
package com.example.gpstest

import kotlinx.coroutines.delay

internal class EventMapDismissAction(
    private val onDismiss: () -> Unit
) {
    suspend fun run() {
        delay(170)
        onDismiss()
    }
}
