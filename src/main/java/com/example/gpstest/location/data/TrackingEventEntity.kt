/*
 * Room entity holding one row of the tracking_events table, with its time, type, state strings,
 * detail and an optional point id.
 */
package com.example.gpstest.location.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The occurredAt property is stored in a column named receivedAt, so raw SQL must use receivedAt.
 */
@Entity(tableName = "tracking_events")
data class TrackingEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "receivedAt") val occurredAt: Long,
    val type: String,
    val appVisibility: String,
    val serviceState: String,
    val detail: String,
    val pointId: Long?
)
