package com.velnelin.hypno.progress

import com.velnelin.hypno.data.PlayEvent
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Non-moralizing streak. Plays count by LOCAL day.
 * Rest days are tolerated, but two rest days less than seven days apart
 * fall back to the plain run of consecutive played days ending today.
 */
object StreakCalculator {

    fun streak(plays: List<PlayEvent>, today: LocalDate, zone: ZoneId = ZoneId.systemDefault()): Int {
        val playedDays: Set<LocalDate> = plays
            .map { Instant.ofEpochMilli(it.startedAt).atZone(zone).toLocalDate() }
            .toSet()
        // With no plays, there is no earliest day to walk back to.
        if (playedDays.isEmpty()) return 0

        val plain = plainRun(playedDays, today)

        var run = 0
        var lastRestDay: LocalDate? = null
        var day = today
        val earliest = playedDays.min()
        // Walk back from today to the first played day. Every played day in that span counts, even
        // across single rest days. For example, played days today and two days ago give 2.
        while (!day.isBefore(earliest)) {
            if (day in playedDays) {
                run++
            } else {
                // Two rest days fewer than seven days apart end the tolerant count. An unplayed
                // today counts as a rest day.
                lastRestDay?.let { prev ->
                    if (prev.toEpochDay() - day.toEpochDay() < 7) return plain
                }
                lastRestDay = day
            }
            day = day.minusDays(1)
        }
        return run
    }

    /** Number of consecutive played days ending today. */
    private fun plainRun(playedDays: Set<LocalDate>, today: LocalDate): Int {
        var n = 0
        var day = today
        while (day in playedDays) { n++; day = day.minusDays(1) }
        return n
    }
}
