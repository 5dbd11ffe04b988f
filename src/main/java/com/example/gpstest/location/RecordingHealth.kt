package com.example.gpstest.location

/**
 * Holds one health verdict; the default values describe the idle state that is returned when
 * tracking is disabled.
 */
data class RecordingHealth(
    // status 是机器可读的状态；title/detail 负责给人类读者解释“为什么”。
    val status: String = "idle",
    val title: String = "尚未开始记录",
    val detail: String = "点击“开始记录”以开始测试 GPS 持续记录能力。",
    val lastPointAt: Long? = null,
    val gapMs: Long? = null,
    val gapLabel: String = "-",
    val interruptionLikely: Boolean = false
)
