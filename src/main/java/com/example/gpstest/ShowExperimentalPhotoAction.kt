/*
 * Flips to one fixed target photo on each invocation by calling flipExperimentalPhotoTo with the
 * captured list, target and five shared states; unlike the map selection action, the target is
 * fixed at construction rather than passed in.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

internal class ShowExperimentalPhotoAction(
    val photos: List<*>,
    val target: DeskPhotoSpec,
    val currentIndex: MutableState<*>,
    val leavingPhoto: MutableState<*>,
    val flipDirection: MutableState<*>,
    val flipSerial: MutableState<*>,
    val mapFocusItemId: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        return DeskHomeScreenKt.flipExperimentalPhotoTo(this.photos, this.target, this.currentIndex, this.leavingPhoto, this.flipDirection, this.flipSerial, this.mapFocusItemId)
    }
}
