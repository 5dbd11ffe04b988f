/*
 * Turns a selected map item id into a photo flip by forwarding it, with the photo list, the shown
 * photo and five shared states, to flipExperimentalPhotoToMapItem.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

internal class SelectExperimentalMapPhotoAction(
    val photos: List<*>,
    val shown: DeskPhotoSpec,
    val currentIndex: MutableState<*>,
    val leavingPhoto: MutableState<*>,
    val flipDirection: MutableState<*>,
    val flipSerial: MutableState<*>,
    val mapFocusItemId: MutableState<*>
) : Function1<Any?, Any?> {
    /**
     * A null id fails the String cast.
     */
    override fun invoke(o: Any?): Any? {
        return DeskHomeScreenKt.flipExperimentalPhotoToMapItem(this.photos, this.shown, this.currentIndex, this.leavingPhoto, this.flipDirection, this.flipSerial, this.mapFocusItemId, o as String)
    }
}
