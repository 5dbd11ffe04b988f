/*
 * Outcome of one route-capture request: success flag, message text and optional parsed task
 * status.
 */
package com.example.gpstest

internal data class ForceRouteResult(
    val ok: Boolean,
    val message: String,
    val status: ForceRouteTaskStatus? = null,
    val sceneRecordId: Int = 0,
    val triggerJobId: Int = 0,
    val inviteStatus: String = "",
)
