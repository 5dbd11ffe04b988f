package com.example.gpstest

/**
 * The desk's photo slots, one per photo the desk shows. x, y and width are fractions of the desk's
 * width and height; rotations are in degrees. Index 1 is also the target of the stacked layout.
 * Slots at the height of the hidden test-panel spot (12 dp to 68 dp from the left) start right of
 * it, tilt included, on desks 320 dp wide or more; the first slot's middle stays above the second
 * slot, which lies over it, so a tap there still opens it.
 */
internal val DeskPhotoSpecs = listOf(
    DeskPhotoSpec(id = 1, x = 0.26f, y = 0.17f, width = 0.36f, rotationZ = -7f, rotationX = 3f, rotationY = -4f, caption = "第一张回忆"),
    DeskPhotoSpec(id = 2, x = 0.30f, y = 0.30f, width = 0.42f, rotationZ = 2f, rotationX = 0f, rotationY = 0f, caption = "和 TA 的合照"),
    DeskPhotoSpec(id = 3, x = 0.54f, y = 0.19f, width = 0.38f, rotationZ = 8f, rotationX = -3f, rotationY = 5f, caption = "路上的风景"),
    DeskPhotoSpec(id = 4, x = 0.04f, y = 0.44f, width = 0.36f, rotationZ = 5f, rotationX = 2f, rotationY = 3f, caption = "一起走过的街"),
    DeskPhotoSpec(id = 5, x = 0.58f, y = 0.45f, width = 0.36f, rotationZ = -6f, rotationX = -2f, rotationY = -3f, caption = "今天的天空"),
    DeskPhotoSpec(id = 6, x = 0.30f, y = 0.55f, width = 0.38f, rotationZ = -2f, rotationX = 1f, rotationY = 2f, caption = "下一站"),
)

/**
 * The first non-blank candidate with its whitespace folded to single spaces, or "" when all are
 * blank.
 */
internal fun cleanDeskPhotoCaption(vararg candidates: String): String {
    return candidates.asSequence()
        .map { it.trim().replace(Regex("\\s+"), " ") }
        .firstOrNull { it.isNotBlank() && it != "null" }
        .orEmpty()
}
