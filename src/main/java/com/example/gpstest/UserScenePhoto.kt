/*
 * Immutable record of one user's scene photo; the status, availability, semantic and failure
 * strings default to empty when no value is given.
 */
package com.example.gpstest

internal data class UserScenePhoto(
    val id: Int,
    val imageUrl: String,
    val previewUrl: String,
    val sceneType: String,
    val statusLabel: String = "",
    val availabilityStatus: String = "",
    val semanticStatus: String = "",
    val failureReason: String = "",
    val eventCount: Int,
    val createdAt: Long,
)
