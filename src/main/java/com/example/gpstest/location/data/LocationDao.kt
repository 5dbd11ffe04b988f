/*
 * Reads and writes raw GPS points and tracking events: inserts are suspend calls, observe queries
 * return Flows that re-emit whenever the queried table changes, points can be read in id-ordered
 * batches, and clearing runs as one transaction.
 */
package com.example.gpstest.location.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {
    /**
     * REPLACE means a row whose primary key already exists is deleted and rewritten; the returned
     * Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocationPoint(point: LocationPointEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrackingEvent(event: TrackingEventEntity): Long

    @Query("SELECT COUNT(*) FROM location_points WHERE userId = :userId")
    fun observePointCount(userId: String): Flow<Int>

    @Query("SELECT * FROM location_points WHERE userId = :userId ORDER BY recordedAt DESC LIMIT :limit")
    fun observeRecentLocationPoints(userId: String, limit: Int = 20): Flow<List<LocationPointEntity>>

    /**
     * Ordered by timestamp rather than recordedAt, and emits null when the user has no saved
     * points.
     */
    @Query("SELECT timestamp FROM location_points WHERE userId = :userId ORDER BY timestamp DESC LIMIT 1")
    fun observeLatestSavedPointAt(userId: String): Flow<Long?>

    /**
     * Unlike the point queries, tracking events are not filtered by user, so this reflects the
     * latest event across all users.
     */
    @Query("SELECT receivedAt FROM tracking_events ORDER BY receivedAt DESC LIMIT 1")
    fun observeLatestReceiverHitAt(): Flow<Long?>

    @Query("SELECT * FROM tracking_events ORDER BY receivedAt DESC LIMIT :limit")
    fun observeRecentTrackingEvents(limit: Int = 20): Flow<List<TrackingEventEntity>>

    /**
     * Keyset paging: pass the largest id from the previous batch as afterId to get the next batch;
     * an empty list means no rows remain.
     */
    @Query("SELECT * FROM location_points WHERE userId = :userId AND id > :afterId ORDER BY id ASC LIMIT :limit")
    suspend fun listLocationPointsAfter(userId: String, afterId: Long, limit: Int = 1_000): List<LocationPointEntity>

    @Query("DELETE FROM location_points WHERE userId = :userId")
    suspend fun deleteLocationPointsForUser(userId: String)

    @Query("DELETE FROM tracking_events")
    suspend fun deleteTrackingEvents()

    /**
     * Runs both deletes atomically, so a failure leaves neither table cleared; tracking events are
     * removed for every user, not just userId.
     */
    @Transaction
    suspend fun clearUserData(userId: String) {
        deleteLocationPointsForUser(userId)
        deleteTrackingEvents()
    }
}
