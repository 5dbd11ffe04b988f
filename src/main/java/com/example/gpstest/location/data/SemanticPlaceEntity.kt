/*
 * Room entity for one row of the semantic_places table: latitude and longitude are required, and
 * every descriptive field may be null.
 */
package com.example.gpstest.location.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Passing the default id of 0 makes Room assign a new key on insert.
 */
@Entity(tableName = "semantic_places")
data class SemanticPlaceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String?,
    val latitude: Double,
    val longitude: Double,
    val poiCategory: String?,
    val addressText: String?,
    val city: String?,
    val district: String?,
    val mapProvider: String?,
    val externalPlaceId: String?,
    val streetViewRef: String?,
    val geoConfidence: Float?
)
