/*
 * Bottom navigation settings: an optional image and link, the image's aspect ratio, and two
 * HotspotConfig regions named for story and chat, each with a default.
 */
package com.example.gpstest.home

data class BottomNavConfig(
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val aspectRatio: Float = 0.2222222f,
    val storyHotspot: HotspotConfig = HotspotConfig(0.05f, 0.1f, 0.4f, 0.8f),
    val chatHotspot: HotspotConfig = HotspotConfig(0.55f, 0.1f, 0.4f, 0.8f),
)
