/*
 * Default sticky note: enabled, with a fixed frame and a two-line message at size 15, rotated by
 * -7.
 */
package com.example.gpstest.home

data class StickyNoteConfig(
    val enabled: Boolean = true,
    val frame: RectConfig = RectConfig(0.63f, 0.58f, 0.22f, 0.18f),
    val text: StickyNoteTextConfig = StickyNoteTextConfig(
        content = "记得回来看我\n我会一直在这里。",
        fontSize = 15f,
        rotation = -7f
    )
)
