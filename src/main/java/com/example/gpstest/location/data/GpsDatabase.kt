/*
 * Supplies one lazily built Room database per process, holding the point, event, stay, segment and
 * daily-summary tables, with LocationDao as its only data access.
 */
package com.example.gpstest.location.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        LocationPointEntity::class,
        TrackingEventEntity::class,
        LocationStayEntity::class,
        MovementSegmentEntity::class,
        DailyLocationSummaryEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class GpsDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao

    companion object {
        /**
         * Volatile makes an instance set inside the lock visible to threads that read it on the
         * fast path without locking.
         */
        @Volatile
        private var instance: GpsDatabase? = null

        fun getInstance(context: Context): GpsDatabase {
            return instance ?: synchronized(this) {
                // The second null check stops two threads that both missed the first check from
                // building two databases; applicationContext keeps an Activity from being
                // retained, and destructive fallback drops and recreates all tables when the
                // version differs without a migration, losing stored data.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    GpsDatabase::class.java,
                    "gps-demo.db",
                ).fallbackToDestructiveMigration().build().also { instance = it }
            }
        }
    }
}
