package com.example.gpstest

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

// Counts the resend-code cooldown down by one after a second.
internal suspend fun tickLoginCodeCooldown(codeCooldown: MutableIntState) {
    // At zero or below it returns at once without waiting.
    if (codeCooldown.intValue > 0) {
        delay(1000L)
        codeCooldown.intValue = codeCooldown.intValue - 1
    }
}
