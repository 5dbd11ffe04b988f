/*
 * Turns the tracking state, the permission state and the age of the newest stored point into a
 * RecordingHealth. evaluate checks in this order: disabled tracking gives the idle default,
 * missing fine location gives error, no points gives waiting, and otherwise the gap picks healthy,
 * one of two warnings, or interrupted. formatGap builds the gap label.
 */
package com.example.gpstest.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.example.gpstest.location.data.LocationPointEntity

object RecordingHealthEvaluator {
    fun evaluate(
        application: Application,
        trackingStatus: TrackingStatus,
        points: List<LocationPointEntity>,
        now: Long
    ): RecordingHealth {
        val context = application.applicationContext
        // 这里虽然传入的是完整 points，但真正需要的只有“最近一条定位点时间”，
        // 因此第一步就把整个列表压成 latestPoint，后面的判断都围绕这条时间取证。
        val latestPoint = points.maxByOrNull { it.capturedAt }
        // gapMs 是整个健康判断的核心输入：
        // 它表达的是“距离上一次真正拿到定位点已经过去多久”，
        // 而不是“距离上一次用户点了补点/开始记录过去多久”。
        val gapMs = latestPoint?.let { now - it.capturedAt }

        // This is checked before the permission, so a stopped recording always reads idle even
        // when the permission is missing.
        if (!trackingStatus.enabled) {
            return RecordingHealth()
        }

        if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 没有精确定位权限时，服务即便启动了也拿不到稳定定位点。
            // 这里直接给 error，而不是继续落到 waiting。
            return RecordingHealth(
                status = "error",
                title = "缺少精确定位权限",
                detail = "没有精确定位权限，因此无法继续记录。请在系统设置中允许精确位置。",
                interruptionLikely = true
            )
        }

        // gapMs is null exactly when latestPoint is null, so every branch after this check has a
        // numeric gap.
        if (latestPoint == null) {
            // 服务已经开始，但还没任何一条定位点进库时，属于冷启动等待阶段，
            // 因此判为 waiting，而不是 error。
            return RecordingHealth(
                status = "waiting",
                title = "等待第一条定位",
                detail = "服务已启动，正在等待第一条 GPS 定位。",
                gapLabel = "-"
            )
        }

        // 按距离最近一条定位点的时长（30 秒 / 90 秒 / 150 秒）
        // 判为 healthy、warning 或 interrupted。
        return when {
            // The first two bounds are inclusive and the interrupted bound is strict. A gap
            // exactly at the healthy or warning limit stays in the milder state, but a gap exactly
            // at the interrupted limit is reported as interrupted.
            gapMs != null && gapMs <= HEALTHY_GAP_MS -> RecordingHealth(
                status = "healthy",
                title = "记录状态健康",
                detail = "最近仍然在持续收到新的定位点。",
                lastPointAt = latestPoint.capturedAt,
                gapMs = gapMs,
                gapLabel = formatGap(gapMs)
            )

            gapMs != null && gapMs <= WARNING_GAP_MS -> RecordingHealth(
                status = "warning",
                title = "记录间隔正在变大",
                detail = "最近收到新定位点的速度变慢了，但还不能认定为真正中断。",
                lastPointAt = latestPoint.capturedAt,
                gapMs = gapMs,
                gapLabel = formatGap(gapMs)
            )

            (gapMs ?: 0L) < INTERRUPTED_GAP_MS -> RecordingHealth(
                status = "warning",
                title = "记录明显变慢",
                detail = "已经较长时间没有新的定位点，建议继续观察，暂不判定为中断。",
                lastPointAt = latestPoint.capturedAt,
                gapMs = gapMs,
                gapLabel = formatGap(gapMs)
            )

            else -> RecordingHealth(
                status = "interrupted",
                title = "疑似记录中断",
                detail = "已经很长时间没有收到新的定位点，可以按当前场景记录为一次疑似中断。",
                lastPointAt = latestPoint.capturedAt,
                gapMs = gapMs,
                gapLabel = formatGap(gapMs),
                interruptionLikely = true
            )
        }
    }

    private fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun formatGap(gapMs: Long?): String {
        if (gapMs == null) {
            return "-"
        }

        // Integer division drops the leftover milliseconds, and a negative gap (a point stamped
        // after now) is clamped to 0s. For example, 95_500 ms gives 95 s, which is 1 minute and 35
        // seconds, so the label is "1m 35s". 8_000 ms gives "8s" with no minutes part.
        val totalSeconds = (gapMs / 1_000L).coerceAtLeast(0L)
        val minutes = totalSeconds / 60L
        val seconds = totalSeconds % 60L
        return buildString {
            if (minutes > 0L) {
                append("${minutes}m ")
            }
            append("${seconds}s")
        }
    }
}
