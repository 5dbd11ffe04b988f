/*
 * Card asset settings: nullable image strings plus a no-argument RectConfig frame.
 */
package com.example.gpstest.home

data class TodayPageCardAssetConfig(
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val frame: RectConfig = RectConfig()
)
