package com.example.gpstest

/**
 * Provider choices and coordinate system as strings, plus a scene-image flag.
 */
data class ProviderProfile(
    val distributionChannel: String,
    val paymentProvider: String,
    val loginProvider: String,
    val mapProvider: String,
    val streetviewProvider: String,
    val coordinateSystem: String,
    val sceneImageEnabled: Boolean
)
