/*
 * Outcome of a desk-photo fetch: success flag, failure message and photos.
 */
package com.example.gpstest

internal data class DeskPhotoResult(
    val ok: Boolean,
    val message: String = "",
    val items: List<DeskPhotoSpec> = emptyList(),
)
