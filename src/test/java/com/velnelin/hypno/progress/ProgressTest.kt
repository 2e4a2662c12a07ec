/*
 * Tests the progress rules: three "none" check-ins give a plateau, the fortnight cut-off falls at
 * fourteen days, and the streak handles gaps in a set way.
 */
package com.velnelin.hypno.progress

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.velnelin.hypno.data.AppDb
import com.velnelin.hypno.data.PlayEvent
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    private val today = LocalDate.of(2026, 12, 12)

    @Test
    fun threeCheckInsRatedNoneSuggestAPlateau() {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDb::class.java).build()
        val scope = CoroutineScope(Dispatchers.IO)
        // Both date lambdas give the same fixed day, so the session counts as newly generated and
        // the fortnight reason cannot be the one reported.
        val vm = CheckInViewModel(db.eventsDao(), "calm-en", { today }, { today }, scope)
        // settle joins every child coroutine of the scope, so the saves and the refresh have
        // finished before the asserts run.
        fun settle() = runBlocking { scope.coroutineContext.job.children.toList().joinAll() }
        repeat(3) { vm.saveCheckIn("none", if (it == 0) "restless" else null); settle() }
        vm.refresh(); settle()
        assertEquals(RegenerationPolicy.Reason.Plateau, vm.ui.value.regenerate)
        // Sorting nulls last makes the check independent of the order in which checkIns come back.
        assertEquals(listOf("restless", null, null), vm.ui.value.checkIns.map { it.note }.sortedBy { it == null })
    }

    @Test
    fun fortnightStartsAtFourteenDays() {
        assertEquals(RegenerationPolicy.Reason.Fortnight, RegenerationPolicy.shouldRegenerate(emptyList(), today.minusDays(14), today))
        assertNull(RegenerationPolicy.shouldRegenerate(emptyList(), today.minusDays(13), today))
    }

    @Test
    fun streakToleratesOnlyRestDaysAWeekApart() {
        fun playedDaysAgo(vararg days: Long) = days.map {
            val at = today.minusDays(it).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()
            PlayEvent(sessionId = "s", goalId = "g", startedAt = at, endedAt = at, completed = true)
        }
        // Days 0, 1, 3 and 4: the single gap at day 2 is bridged, giving 4. Days 0, 2 and 4: the
        // second gap, two days after the first, ends the streak at today, giving 1.
        assertEquals(4, StreakCalculator.streak(playedDaysAgo(0, 1, 3, 4), today, ZoneOffset.UTC))
        assertEquals(1, StreakCalculator.streak(playedDaysAgo(0, 2, 4), today, ZoneOffset.UTC))
    }
}
