package com.example.gpstest

import org.junit.Assert.assertEquals
import org.junit.Test

/** The point rule that today's plan dialog shows and the start checks before it asks the backend. */
class DeskRulesTest {
    @Test
    fun freePhotosCountOnlyWhileTheOfferIsActiveAndNeverMakeTheCostNegative() {
        val plan = TodayRecordPlan(freeTodayRecordActive = true, freeTargetCount = 2, pointUnitCost = 3)
        assertEquals(3, estimateTodayRecordPointCost(plan, 3))
        assertEquals(0, estimateTodayRecordPointCost(plan, 1))
        assertEquals(9, estimateTodayRecordPointCost(plan.copy(freeTodayRecordActive = false), 3))
    }
}
