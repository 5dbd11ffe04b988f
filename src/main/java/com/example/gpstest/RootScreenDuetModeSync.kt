/*
 * Sets the shared duet-mode flag from the backend, resolving the base URL from the stored config
 * when the given one is blank.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.gpstest.location.BackendConfigStore

internal class RootScreenDuetModeSync(
    private val backendBaseUrl: String,
    private val context: Context,
    private val coupleDuetModeEnabled: MutableState<Boolean>,
) {
    suspend fun run() {
        val base = backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) }
        // With no backend address at all, duet mode is left on.
        coupleDuetModeEnabled.value = if (base.isBlank()) true else CoupleSpaceFrontendClient.duetModeEnabled(base)
    }
}
