/*
 * One preset chat message, with an ordering number, a speaker label that defaults to "role", and
 * its text content.
 */
package com.example.gpstest.home

data class ChatPageMessageConfig(
    val id: String = "",
    val order: Int = 1,
    val speaker: String = "role",
    val content: String = "",
)
