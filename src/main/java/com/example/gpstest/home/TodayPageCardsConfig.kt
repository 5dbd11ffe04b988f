/*
 * Defines the default layout of the today-page card area. It is off by default and starts with no
 * preset cards. It places an outer frame, a full-size card background, an image, a title and a
 * subtitle as rectangles.
 */
package com.example.gpstest.home

/**
 * The default rectangles stack without overlap: the image ends at y 0.16+0.42=0.58, the title
 * spans 0.64 to 0.74, and the subtitle starts at 0.76.
 */
data class TodayPageCardsConfig(
    val enabled: Boolean = false,
    val previewDialogEnabled: Boolean = false,
    val frame: RectConfig = RectConfig(x = 0.08f, y = 0.18f, width = 0.84f, height = 0.58f),
    val cardBackground: TodayPageCardAssetConfig = TodayPageCardAssetConfig(
        frame = RectConfig(x = 0f, y = 0f, width = 1f, height = 1f)
    ),
    val cardImageFrame: RectConfig = RectConfig(x = 0.08f, y = 0.16f, width = 0.84f, height = 0.42f),
    val title: TodayPageCardTextLayoutConfig = TodayPageCardTextLayoutConfig(
        frame = RectConfig(x = 0.10f, y = 0.64f, width = 0.52f, height = 0.10f),
        fontSize = 18f
    ),
    val subtitle: TodayPageCardTextLayoutConfig = TodayPageCardTextLayoutConfig(
        frame = RectConfig(x = 0.10f, y = 0.76f, width = 0.74f, height = 0.10f),
        fontSize = 13f
    ),
    val presetCards: List<TodayPagePresetCardConfig> = emptyList()
)
