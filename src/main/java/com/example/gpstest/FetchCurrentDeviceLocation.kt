/*
 * Requests one high-accuracy location fix from the fused location provider and writes it into
 * Compose state, raising a pending flag for the duration. When tracking is off or foreground
 * permission is missing, it clears the flag and returns without asking for a location. The result
 * arrives later through task listeners, while the function itself suspends for 8.5 seconds before
 * clearing the flag again. A caller's coroutine therefore stays busy for that whole time, even
 * when a fix arrives sooner.
 */
package com.example.gpstest

import android.annotation.SuppressLint
import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlinx.coroutines.delay

@SuppressLint("MissingPermission")
internal suspend fun fetchCurrentDeviceLocation(
    isTrackingEnabled: Boolean,
    context: Context,
    locationFixPending: MutableState<Boolean>,
    currentDeviceLocation: MutableState<Pair<Double, Double>?>,
) {
    if (!isTrackingEnabled || !hasForegroundLocationPermission(context)) {
        locationFixPending.value = false
        return
    }
    locationFixPending.value = true
    val client = LocationServices.getFusedLocationProviderClient(context)
    // A cached fix up to 15 seconds old is accepted. The request gives up after 8 seconds, which
    // the later 8.5-second delay outlasts by half a second.
    val request = CurrentLocationRequest
        .Builder()
        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
        .setMaxUpdateAgeMillis(15_000L)
        .setDurationMillis(8_000L)
        .build()
    // With a null cancellation token, this request cannot be cancelled from here.
    client.getCurrentLocation(request, null)
        .addOnSuccessListener { location ->
            if (
                location != null &&
                !location.latitude.isInfinite() &&
                !location.latitude.isNaN() &&
                !location.longitude.isInfinite() &&
                !location.longitude.isNaN()
            ) {
                // Only finite coordinates are stored, so a null, NaN or infinite result keeps the
                // previous location while the pending flag is still cleared.
                currentDeviceLocation.value = location.latitude to location.longitude
            }
            locationFixPending.value = false
        }
        .addOnFailureListener {
            locationFixPending.value = false
        }
    // Clear the pending flag even if neither listener fires.
    delay(8_500L)
    locationFixPending.value = false
}
