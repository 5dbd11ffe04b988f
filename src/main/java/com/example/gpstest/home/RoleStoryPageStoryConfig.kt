/*
 * Holds the default settings for a story page: an on switch, a frame, an image, a text block, two
 * navigation buttons and a preset story list, each nested as its own config value.
 */
package com.example.gpstest.home

/**
 * The prev and next buttons differ only in the first frame value, 0.06 versus 0.74, and
 * presetStories starts empty.
 */
data class RoleStoryPageStoryConfig(
    val enabled: Boolean = true,
    val frame: RectConfig = RectConfig(0.08f, 0.18f, 0.84f, 0.64f),
    val image: TodayPageCardAssetConfig = TodayPageCardAssetConfig(
        frame = RectConfig(0.08f, 0.08f, 0.84f, 0.42f)
    ),
    val text: RoleStoryPageStoryTextConfig = RoleStoryPageStoryTextConfig(),
    val prevButton: RoleStoryPageStoryNavButtonConfig = RoleStoryPageStoryNavButtonConfig(
        frame = RectConfig(0.06f, 0.92f, 0.20f, 0.08f)
    ),
    val nextButton: RoleStoryPageStoryNavButtonConfig = RoleStoryPageStoryNavButtonConfig(
        frame = RectConfig(0.74f, 0.92f, 0.20f, 0.08f)
    ),
    val presetStories: List<RoleStoryPagePresetStoryConfig> = emptyList()
)
