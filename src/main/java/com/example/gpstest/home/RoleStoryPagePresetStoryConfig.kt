/*
 * Describes one preset story: an ID, an order, optional image fields, the text content and a font
 * size.
 */
package com.example.gpstest.home

data class RoleStoryPagePresetStoryConfig(
    val id: String = "",
    val order: Int = 1,
    val imageUrl: String? = null,
    val imageLink: String? = null,
    val imageMimeType: String? = null,
    val content: String = "",
    val fontSize: Float = 15f
)
