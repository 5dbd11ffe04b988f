/*
 * Carries an image upload outcome; url, assetId and code default empty.
 */
package com.example.gpstest

data class ProfileImageUploadResult(
    val ok: Boolean,
    val message: String,
    val url: String = "",
    val assetId: String = "",
    val code: String = "",
)
