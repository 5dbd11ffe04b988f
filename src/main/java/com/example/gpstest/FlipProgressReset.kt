/*
 * Clears the active flag once a flip animation's progress reaches 1, ending that flip.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun flipProgressReset(flipActive: MutableState<Boolean>, flipProgress: State<Float>) {
    if (flipActive.value && flipProgress.value >= 1f) {
        flipActive.value = false
    }
}
