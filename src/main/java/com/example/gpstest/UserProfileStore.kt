/*
 * Persists a UserProfileState in one private SharedPreferences file and reads it back, replacing a
 * blank name or avatar with the same defaults UserProfileState declares. saveUserProfile updates
 * the observable Compose state first, then hands the write to apply, which finishes on disk
 * asynchronously.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState

internal object UserProfileStore {
    private const val PREFS = "limi_user_profile"
    private const val KEY_NAME = "name"
    private const val KEY_AVATAR = "avatar_uri"
    private const val KEY_DUET_PHOTOS = "duet_photo_uris"
    private const val SEP = "\n"

    fun load(context: Context): UserProfileState {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return UserProfileState(
            name = sp.getString(KEY_NAME, "limi")?.takeIf { it.isNotBlank() } ?: "limi",
            avatarUri = sp.getString(KEY_AVATAR, "https://profile-host.example/api/mobile/profile/default-avatar-image")?.takeIf { it.isNotBlank() }
                ?: "https://profile-host.example/api/mobile/profile/default-avatar-image",
            duetPhotoUris = sp.getString(KEY_DUET_PHOTOS, "")
                .orEmpty()
                .split(SEP)
                .mapNotNull { it.trim().takeIf { uri -> uri.isNotBlank() } }
        )
    }

    fun save(context: Context, state: UserProfileState) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_NAME, state.name.ifBlank { "limi" })
            .putString(KEY_AVATAR, state.avatarUri.ifBlank { "https://profile-host.example/api/mobile/profile/default-avatar-image" })
            .putString(KEY_DUET_PHOTOS, state.duetPhotoUris.joinToString(SEP))
            .apply()
    }
}

/**
 * Shows the new profile at once and keeps it for the next start.
 */
internal fun saveUserProfile(context: Context, userProfile: MutableState<in UserProfileState>, next: UserProfileState) {
    userProfile.value = next
    UserProfileStore.save(context, next)
}
