package com.example.gpstest

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.gpstest.home.RectConfig
import com.example.gpstest.home.RoleStoryPagePresetStoryConfig
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the backend-configured pages rest on: frames from the network, the story index, dates, story order. */
class ConfiguredPageRulesTest {
    @Test
    fun frameValuesFromTheNetworkAreMadeSafeAndOnlyFramesWithAreaAreDrawn() {
        assertEquals(listOf(0f, 0f, 0f, 0f, 1f, 0.25f), listOf(Float.NaN, Float.POSITIVE_INFINITY, -0.2f, 0f, 1.5f, 0.25f).map { it.safeFraction() })
        assertTrue(RectConfig(0.1f, 0.1f, 2f, 0.5f).isRenderable())
        assertTrue(RectConfig(-3f, Float.NaN, 0.01f, 0.01f).isRenderable)
        listOf(RectConfig(width = 0.5f), RectConfig(height = 0.5f), RectConfig(0f, 0f, -1f, 0.5f), RectConfig(0f, 0f, 0.5f, Float.NaN))
            .forEach { assertFalse("$it", isRenderable(it)) }
        // Sizes never go negative or infinite; a negative top (a background taller than the screen) stays.
        assertEquals(listOf(0.dp, 0.dp, 0.dp, 12.dp), listOf(-5.dp, Dp.Infinity, Dp.Unspecified, 12.dp).map { safeNonNegative(it) })
        assertEquals(listOf((-70).dp, 0.dp), listOf((-70).dp, Dp.Infinity).map { safeFinite(it) })
        assertEquals(listOf(2.2296295f, 2.2296295f, 0.5f), listOf(0f, Float.NaN, 0.5f).map { safePositiveOr(it, 2.2296295f) })
    }

    @Test
    fun storyIndexIsKeptWithinTheStoriesThatRemain() {
        val three = List(3) { RoleStoryPagePresetStoryConfig(id = "s$it", order = it) }
        fun clamped(index: Int, stories: List<RoleStoryPagePresetStoryConfig>) =
            mutableIntStateOf(index).also { clampRoleStoryPageStoryIndex(stories, it) }.intValue
        assertEquals(listOf(2, 1, 0), listOf(5, 1, -1).map { clamped(it, three) })
        assertEquals(0, clamped(4, emptyList()))
    }

    @Test
    fun dateKeysArePaddedAndLabelsShowMonthAndDayOrTheKeyAsItIs() {
        val day = Calendar.getInstance().apply { clear(); set(2026, Calendar.AUGUST, 6) }
        assertEquals("2026-08-06", toDateKey(day))
        assertEquals("8月6日", toDisplayDateLabel("2026-08-06"))
        assertEquals("12月31日", toDisplayDateLabel(toDateKey(Calendar.getInstance().apply { clear(); set(2025, Calendar.DECEMBER, 31) })))
        // Not lenient: an impossible day is not rolled into the next month.
        listOf("2026-02-30", "tomorrow", "").forEach { assertEquals(it, toDisplayDateLabel(it)) }
    }

    @Test
    fun storiesGoByOrderNumberAndTiesKeepTheBackendsOrder() {
        val stories = listOf(3 to "c", 1 to "a1", 2 to "b", 1 to "a2").map { RoleStoryPagePresetStoryConfig(id = it.second, order = it.first) }
        val expected = listOf("a1", "a2", "b", "c")
        // The stack shows by one comparator and the screen bounds the index by the other: they must agree.
        assertEquals(expected, stories.sortedWith(RoleStoryPageOrderComparator()).map { it.id })
        assertEquals(expected, stories.sortedWith(RoleStoryPageStoryStackComparator()).map { it.id })
    }
}
