/*
 * Holds one user role's profile as an immutable value; only id and displayName lack defaults.
 */
package com.example.gpstest

/**
 * As a data class, equals, hashCode and copy cover all ten constructor properties.
 */
data class MobileUserRole(
    val id: Int,
    val displayName: String,
    val gender: String = "",
    val roleType: String = "preset",
    val isDefault: Boolean = false,
    val isActive: Boolean = false,
    val avatarAssetId: String = "",
    val avatarUrl: String = "",
    val imageAssetId: String = "",
    val imageUrl: String = ""
)
