/*
 * Sticky note text settings whose defaults match StickyNoteConfig's values, except that content is
 * empty.
 */
package com.example.gpstest.home

data class StickyNoteTextConfig(
    val content: String = "",
    val fontSize: Float = 15f,
    val rotation: Float = -7f
)
