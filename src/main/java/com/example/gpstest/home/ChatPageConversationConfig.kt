/*
 * Chat page conversation settings: enabled by default, with a role name, an optional avatar URL
 * and link, and a preset message list that defaults to empty.
 */
package com.example.gpstest.home

data class ChatPageConversationConfig(
    val enabled: Boolean = true,
    val roleName: String = "LIMI",
    val roleAvatarUrl: String? = null,
    val roleAvatarLink: String? = null,
    val presetMessages: List<ChatPageMessageConfig> = emptyList(),
)
