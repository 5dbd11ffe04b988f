/*
 * Profile snapshot whose defaults match the fallbacks UserProfileStore applies to blank values.
 */
package com.example.gpstest

internal data class UserProfileState(
    val name: String = "limi",
    val avatarUri: String = "https://profile-host.example/api/mobile/profile/default-avatar-image",
    val duetPhotoUris: List<String> = emptyList()
)
