/*
 * Defines the three millisecond gap limits that separate the recording health levels described
 * below.
 */
package com.example.gpstest.location

/**
 * 记录链路健康状态的阈值：
 * - 30 秒内：正常持续记录
 * - 30~90 秒：变慢
 * - 90~150 秒：明显变慢，但暂不判为中断
 * - 150 秒以上：判为疑似中断
 */
internal const val HEALTHY_GAP_MS = 30_000L
internal const val WARNING_GAP_MS = 90_000L
internal const val INTERRUPTED_GAP_MS = 150_000L
