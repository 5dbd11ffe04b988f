/*
 * Outcome of one scene-library call: success flag, message, photo list, single photo.
 */
package com.example.gpstest

internal data class UserSceneLibraryResult(
    val ok: Boolean,
    val message: String = "",
    val items: List<UserScenePhoto> = emptyList(),
    val item: UserScenePhoto? = null
)
