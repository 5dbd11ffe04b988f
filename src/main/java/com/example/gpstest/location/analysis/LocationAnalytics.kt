/*
 * Turns one day's raw location points into stays, movement segments and a daily summary.
 * analyzeDay sorts the points by capture time. detectStays then groups consecutive nearby points
 * into stays, detectSegments builds a segment for each gap between successive stays, and
 * buildSummary totals the day and writes a JSON timeline string. Every step reads the same
 * time-sorted list, and segment detection needs the stays already found, so the calls must run in
 * that order. All distances come from the haversine formula in distanceMeters.
 */
package com.example.gpstest.location.analysis

import com.example.gpstest.location.data.DailyLocationSummaryEntity
import com.example.gpstest.location.data.LocationPointEntity
import com.example.gpstest.location.data.LocationStayEntity
import com.example.gpstest.location.data.MovementSegmentEntity
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Clusters spanning less than this many milliseconds (one minute) are dropped and produce no stay.
 */
private const val MIN_STAY_DURATION_MS = 60_000L
/**
 * A point joins the current cluster only while it lies within this many meters of the cluster's
 * running mean position.
 */
private const val STAY_RADIUS_M = 120.0
/**
 * Mean Earth radius in meters, used by the haversine distance.
 */
private const val EARTH_RADIUS_M = 6_371_000.0

/**
 * 根据原始定位点生成「停留 / 移动段」与当日汇总。
 */
object LocationAnalytics {

    /**
     * Points should share the user and day passed in; input order does not matter because the list
     * is sorted here.
     */
    fun analyzeDay(
        userId: String,
        dayKey: String,
        points: List<LocationPointEntity>
    ): AnalyticsResult {
        // With no points, returns empty lists and a summary whose totals are zero and whose
        // timeline is an empty JSON array.
        if (points.isEmpty()) {
            return AnalyticsResult(
                stays = emptyList(),
                segments = emptyList(),
                summary = DailyLocationSummaryEntity(
                    0L,
                    userId,
                    dayKey,
                    0.0,
                    0L,
                    0L,
                    0,
                    0,
                    null,
                    0L,
                    0L,
                    "[]"
                )
            )
        }
        // Sorting is required because clustering, segment time windows and path distance all
        // assume ascending capturedAt.
        val sorted = points.sortedBy { it.capturedAt }
        val stays = detectStays(userId, dayKey, sorted)
        val segments = detectSegments(userId, dayKey, sorted, stays)
        val summary = buildSummary(userId, dayKey, sorted, stays, segments)
        return AnalyticsResult(stays, segments, summary)
    }

    /**
     * Runs a single greedy pass in which each point either extends the current cluster or closes
     * it and starts a new one, so stays never overlap and come out in time order.
     */
    private fun detectStays(
        userId: String,
        dayKey: String,
        points: List<LocationPointEntity>
    ): List<LocationStayEntity> {
        val stays = mutableListOf<LocationStayEntity>()
        var cluster = mutableListOf<LocationPointEntity>()

        // Emits a stay for the current cluster if it qualifies, and resets the cluster in every
        // case.
        fun flushCluster() {
            // A single point cannot form a stay.
            if (cluster.size < 2) {
                cluster = mutableListOf()
                return
            }
            val start = cluster.first().capturedAt
            val end = cluster.last().capturedAt
            val durationMs = end - start
            // Example: points at 10:00:00 and 10:00:50 span 50 000 ms, which is below the
            // one-minute threshold, so the cluster is discarded.
            if (durationMs < MIN_STAY_DURATION_MS) {
                cluster = mutableListOf()
                return
            }
            val centerLat = cluster.map { it.latitude }.average()
            val centerLng = cluster.map { it.longitude }.average()
            // The radius is the farthest member's distance from the averaged center. It can exceed
            // STAY_RADIUS_M, because the center shifted as points were added.
            val radius = cluster.maxOf { p ->
                distanceMeters(centerLat, centerLng, p.latitude, p.longitude)
            }.toFloat()
            // Points without accuracy are skipped; if none has an accuracy value, 50 m is assumed.
            val avgAcc = cluster.mapNotNull { it.accuracyM?.toDouble() }.averageOrNull() ?: 50.0
            val durationSec = durationMs / 1000
            // One score averages a point-count term and an accuracy term, capped at 1: 8 points at
            // 30 m give (1 + 1) / 2 = 1, and 4 points at 60 m give (0.5 + 0.5) / 2 = 0.5. A later
            // score grows with duration and reaches 1 at two hours.
            stays.add(
                LocationStayEntity(
                    0L,
                    userId,
                    start,
                    end,
                    durationSec,
                    centerLat,
                    centerLng,
                    radius,
                    cluster.size,
                    min(1f, (cluster.size / 8f + 30f / avgAcc.toFloat()) / 2f),
                    null,
                    min(1f, durationSec / 7200f),
                    "unknown",
                    cluster.first().id,
                    cluster.last().id,
                    dayKey
                )
            )
            cluster = mutableListOf()
        }

        for (p in points) {
            if (cluster.isEmpty()) {
                cluster.add(p)
                continue
            }
            // The center is recomputed from all current members for every new point, so the cost
            // grows with cluster length.
            val centerLat = cluster.map { it.latitude }.average()
            val centerLng = cluster.map { it.longitude }.average()
            val d = distanceMeters(centerLat, centerLng, p.latitude, p.longitude)
            if (d <= STAY_RADIUS_M) {
                cluster.add(p)
            } else {
                // A distant point closes the current cluster and seeds the next one.
                flushCluster()
                cluster.add(p)
            }
        }
        // Flushes the final cluster, which the loop never closes on its own.
        flushCluster()
        return stays
    }

    /**
     * Builds one segment for each pair of consecutive stays, covering the time from the end of one
     * to the start of the next.
     */
    private fun detectSegments(
        userId: String,
        dayKey: String,
        points: List<LocationPointEntity>,
        stays: List<LocationStayEntity>
    ): List<MovementSegmentEntity> {
        // Fewer than two stays leave no gap to describe.
        if (stays.size < 2) return emptyList()
        val segments = mutableListOf<MovementSegmentEntity>()
        for (i in 0 until stays.lastIndex) {
            val a = stays[i]
            val b = stays[i + 1]
            // Skips pairs whose times touch or overlap.
            if (b.startTime <= a.endTime) continue
            // The range is inclusive, so the boundary points of both stays are taken and the
            // segment's endpoints are stay points.
            val between = points.filter { it.capturedAt in a.endTime..b.startTime }
            // At least two points are needed to measure a path.
            if (between.size < 2) continue
            val dist = totalDistance(between)
            // Duration is in whole seconds, floored at 1 so the speed division never divides by
            // zero; for example, 95 000 ms gives 95 s.
            val durSec = ((b.startTime - a.endTime) / 1000).coerceAtLeast(1)
            val avg = dist / durSec
            val speeds = between.mapNotNull { it.speedMps?.toDouble() }
            // Uses the largest reported speed; if no point reports a speed, it is estimated from
            // consecutive point distances over time.
            val max = speeds.maxOrNull() ?: maxInstantSpeed(between)
            val mode = classifyMode(avg, max)
            segments.add(
                MovementSegmentEntity(
                    userId = userId,
                    startTime = a.endTime,
                    endTime = b.startTime,
                    durationSec = durSec,
                    startLatitude = between.first().latitude,
                    startLongitude = between.first().longitude,
                    endLatitude = between.last().latitude,
                    endLongitude = between.last().longitude,
                    distanceM = dist,
                    avgSpeedMps = avg,
                    maxSpeedMps = max,
                    mode = mode,
                    modeConfidence = modeConfidence(avg, max),
                    routePolylineEncoded = null,
                    sourcePointIdsJson = null,
                    dayKey = dayKey
                )
            )
        }
        return segments
    }

    private fun buildSummary(
        userId: String,
        dayKey: String,
        points: List<LocationPointEntity>,
        stays: List<LocationStayEntity>,
        segments: List<MovementSegmentEntity>
    ): DailyLocationSummaryEntity {
        // Each timeline entry is a hand-built JSON object. All stays come first and then all
        // moves, so entries are grouped by type rather than interleaved by time.
        val timeline = buildList {
            stays.forEach { s ->
                add(
                    """{"type":"stay","start":${s.startTime},"end":${s.endTime},""" +
                        """"lat":${s.centerLatitude},"lng":${s.centerLongitude},"durationSec":${s.durationSec},"stayType":"${s.stayType ?: "unknown"}"}"""
                )
            }
            segments.forEach { m ->
                add(
                    """{"type":"move","start":${m.startTime},"end":${m.endTime},""" +
                        """"distanceM":${m.distanceM.roundToLong()},"mode":"${m.mode}"}"""
                )
            }
        }
        // Total distance follows the whole day's path, including jitter inside stays, so it can
        // exceed the sum of segment distances.
        val totalDist = totalDistance(points)
        val moveSec = segments.sumOf { it.durationSec }
        val staySec = stays.sumOf { it.durationSec }
        return DailyLocationSummaryEntity(
            0L,
            userId,
            dayKey,
            totalDist,
            moveSec,
            staySec,
            stays.size,
            stays.size,
            null,
            0L,
            0L,
            "[${timeline.joinToString(",")}]"
        )
    }

    /**
     * Applies ordered thresholds on average and maximum speed in m/s, and the first matching
     * branch wins. Example: an average of 1.5 with a maximum of 4.0 fails the walk test on the
     * maximum and lands in bicycle.
     */
    private fun classifyMode(avgSpeedMps: Double, maxSpeedMps: Double): String {
        return when {
            avgSpeedMps < 0.8 -> "unknown"
            avgSpeedMps < 2.2 && maxSpeedMps < 3.5 -> "walk"
            avgSpeedMps < 6.5 && maxSpeedMps < 9.5 -> "bicycle"
            else -> "vehicle"
        }
    }

    /**
     * Mirrors classifyMode's branches, so each mode maps to one fixed confidence.
     */
    private fun modeConfidence(avgSpeedMps: Double, maxSpeedMps: Double): Float {
        return when {
            avgSpeedMps < 0.8 -> 0.3f
            avgSpeedMps < 2.2 && maxSpeedMps < 3.5 -> 0.8f
            avgSpeedMps < 6.5 && maxSpeedMps < 9.5 -> 0.7f
            else -> 0.75f
        }
    }

    /**
     * Sums haversine distances between consecutive points in list order; fewer than two points
     * give 0.
     */
    private fun totalDistance(points: List<LocationPointEntity>): Double {
        if (points.size < 2) return 0.0
        var sum = 0.0
        for (i in 0 until points.lastIndex) {
            val a = points[i]
            val b = points[i + 1]
            sum += distanceMeters(a.latitude, a.longitude, b.latitude, b.longitude)
        }
        return sum
    }

    private fun maxInstantSpeed(points: List<LocationPointEntity>): Double {
        if (points.size < 2) return 0.0
        fun segSpeed(prev: LocationPointEntity, cur: LocationPointEntity): Double {
            // Time gaps under one second are treated as one second, which caps spikes from
            // duplicate timestamps.
            val dt = ((cur.capturedAt - prev.capturedAt).toDouble() / 1000.0).coerceAtLeast(1.0)
            val d = distanceMeters(prev.latitude, prev.longitude, cur.latitude, cur.longitude)
            return d / dt
        }
        return points.zipWithNext().maxOf { (a, b) -> segSpeed(a, b) }
    }

    /**
     * Haversine great-circle distance in meters between two coordinates given in degrees.
     */
    fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS_M * atan2(sqrt(a), sqrt(1 - a))
    }

    /**
     * Returns the mean of the values, or null when there are none so the caller can supply a
     * default.
     */
    private fun Iterable<Double>.averageOrNull(): Double? {
        var count = 0
        var sum = 0.0
        for (value in this) {
            sum += value
            count++
        }
        return if (count == 0) null else sum / count
    }
}
