/*
 * Holds a snapshot of today's record plan as an immutable value: photo targets and limits, point
 * costs, free-gift state, record status, storyline progress, scene-reuse warnings and date keys,
 * with no logic of its own.
 */
package com.example.gpstest

/**
 * Every field has a default, so the no-argument instance describes a plan that does not exist and
 * cannot start (planExists and canStart false, recordStatus "not_started"). Because it is a data
 * class, changed states are built with copy, and internal visibility keeps it inside this module.
 */
internal data class TodayRecordPlan(
    val targetPhotoCount: Int = 3,
    val minTarget: Int = 1,
    val maxTarget: Int = 10,
    val maxSelectable: Int = 10,
    val alreadyCommittedCount: Int = 0,
    val remainingPhotoCount: Int = 3,
    val estimatedPointCost: Int = 3,
    val availablePoints: Int = 0,
    val canStart: Boolean = false,
    val slots: List<TodayRecordPlanSlot> = emptyList(),
    val nextEvent: NextCompanionEvent = NextCompanionEvent(),
    val freeTodayRecordActive: Boolean = false,
    val freeTargetCount: Int = 0,
    val freeGiftText: String = "",
    val paidPhotoCount: Int = 0,
    val pointUnitCost: Int = 1,
    val planExists: Boolean = false,
    val recordActive: Boolean = false,
    val recordStopped: Boolean = false,
    val recordStatus: String = "not_started",
    val stoppedAt: Long = 0L,
    val storylineMode: Boolean = false,
    val storylineProjectId: Int = 0,
    val storylineDayIndex: Int = 1,
    val storylineDailyTotalCount: Int = 0,
    val storylineTodayDoneCount: Int = 0,
    val sceneReuseWarning: Boolean = false,
    val sceneReuseWarningText: String = "",
    val maxSceneDailyUseCount: Int = 0,
    val dateKey: String = "",
    val tomorrowDateKey: String = "",
    val lateStartWarning: Boolean = false,
    val lastPublishAt: Long = 0L,
    val tomorrowFirstPublishAt: Long = 0L,
    val message: String = ""
)
