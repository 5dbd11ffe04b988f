/*
 * Checks the timeline's paging helpers without a screen. `timelinePreviewDays` orders the days and
 * their photos; `buildTimelinePages` turns them into pages of entries that are photos or spacers,
 * each photo entry flagged for whether it shows its date; `goToPage` moves the page index and sets
 * the animation state. `shape` writes pages as text, so a whole layout is checked by comparing
 * strings.
 */
package com.example.gpstest

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the timeline's paging rests on, called as the screen calls them. */
@RunWith(RobolectricTestRunner::class)
class TimelineRulesTest {
    /**
     * A day with `count` photos whose run IDs are 0 to count-1; the URL is unique per date and
     * index.
     */
    private fun day(date: String, count: Int) = TimelineDay(date, List(count) { TimelinePhotoItem(it, "http://h/$date/$it.png", "t", it.toLong()) })

    /** Each entry as date:photo (spacer "-", date shown "*"). */
    private fun shape(pages: List<List<TimelinePageEntry>>) = pages.map { page ->
        page.joinToString(" ") { if (it.isSpacer) "-" else "${it.date.takeLast(2)}:${it.item.theaterRunId}" + if (it.showDate) "*" else "" }
    }

    @Test
    fun daysAreSortedNewestFirstAndEachStartsARowAndADayRunningOntoANewPageShowsItsDateAgain() {
        // The days are passed out of order.
        val days = timelinePreviewDays(listOf(day("2026-08-01", 2), day("2026-08-03", 14), day("2026-08-02", 3)))
        assertEquals(listOf("2026-08-03", "2026-08-02", "2026-08-01"), days.map { it.date })
        // Newest photo first within a day.
        assertEquals(listOf(2, 1, 0), days[1].items.map { it.theaterRunId })
        val pages = buildTimelinePages(days)
        // Day 03's 14 photos, newest first, then two spacers, for 16 entries. Day 02 does not fit
        // on the page and starts the next one.
        val first = (13 downTo 0).joinToString(" ") { "03:$it" + if (it == 13) "*" else "" } + " - -"
        // Page 2: day 02's three photos and a spacer, then day 01 starting a new row. The shapes
        // show rows of four, with a day's last row padded by spacers; no spacer follows the last
        // day.
        assertEquals(listOf(first, "02:2* 02:1 02:0 - 01:1* 01:0"), shape(pages))
        // A day cut by the page's end shows its date on the new page.
        assertEquals(listOf(16, 2), buildTimelinePages(listOf(day("2026-08-03", 18))).map { it.size })
        // The first entry on the new page shows the date again.
        assertEquals(listOf(true, false), buildTimelinePages(listOf(day("2026-08-03", 18)))[1].map { it.showDate })
        // No days give no pages.
        assertEquals(emptyList<Any>(), buildTimelinePages(emptyList()))
    }

    @Test
    fun goToPageTurnsOnlyToAnotherExistingPageFromTheSideOfTravel() {
        // 16, 16 and 1 photos give three pages, indices 0 to 2.
        val pages = buildTimelinePages(listOf(day("2026-08-03", 16), day("2026-08-02", 16), day("2026-08-01", 1)))
        val index = mutableIntStateOf(1)
        val direction = mutableStateOf(0f)
        val active = mutableStateOf(false)
        // -1 and 3 are outside the pages, and 1 is the current page, so none of them changes
        // anything.
        for (target in listOf(-1, 1, 3)) goToPage(pages, index, direction, active, target)
        assertEquals(Triple(1, 0f, false), Triple(index.intValue, direction.value, active.value))
        goToPage(pages, index, direction, active, 2)
        // A forward turn sets direction -1 and starts the animation.
        assertEquals(Triple(2, -1f, true), Triple(index.intValue, direction.value, active.value))
        goToPage(pages, index, direction, active, 0)
        // Turning back to 0 sets direction 1.
        assertEquals(0 to 1f, index.intValue to direction.value)
    }

    @Test
    fun weekdayLabelsNameTheDayAndAreBlankForWhatIsNoDate() {
        assertEquals(listOf("周六", "周日", "周一"), listOf("2026-08-01", "2026-08-02", "2026-08-03").map(::dateWeekdayLabel))
        // An impossible date, an empty string and a non-ISO format all give an empty label.
        assertEquals(listOf("", "", ""), listOf("2026-02-30", "", "08/01/2026").map(::dateWeekdayLabel))
    }
}
