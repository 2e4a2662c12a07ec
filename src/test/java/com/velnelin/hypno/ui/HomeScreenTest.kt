/*
 * Seeds the app's own database with two plays on consecutive days, two check-ins and one vitals
 * summary, then launches MainActivity and checks the figures Home derives from them. Seeding
 * happens before launch, so the screen's first load already sees the rows.
 */
package com.velnelin.hypno.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velnelin.hypno.HypnoApplication
import com.velnelin.hypno.MainActivity
import com.velnelin.hypno.awaitText
import com.velnelin.hypno.data.CheckIn
import com.velnelin.hypno.data.PlayEvent
import com.velnelin.hypno.data.VitalsSummary
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * An empty rule starts no activity, which lets the test write to the database before
     * MainActivity is launched below.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun appStartsOnHomeWithTheStoredNumbers() {
        val events = ApplicationProvider.getApplicationContext<HypnoApplication>().container.db.eventsDao()
        val today = LocalDate.now()
        // Turns a date into epoch millis at 09:00 local time, so each play falls inside that
        // calendar day in the system zone.
        fun at(day: LocalDate) = day.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        runBlocking {
            events.insertPlay(PlayEvent(sessionId = "a", goalId = "calm-en", startedAt = at(today.minusDays(1)), endedAt = 0, completed = true))
            // insertPlay returns the new row id; the vitals summary below is tied to this play
            // through it.
            val last = events.insertPlay(PlayEvent(sessionId = "b", goalId = "sleep-en", startedAt = at(today), endedAt = 0, completed = false))
            events.insertCheckIn(CheckIn(goalId = "sleep-en", day = today.toEpochDay() - 1, rating = "none", note = null))
            events.insertCheckIn(CheckIn(goalId = "sleep-en", day = today.toEpochDay(), rating = "a lot", note = null))
            events.insertVitals(VitalsSummary(playEventId = last, baselineBpm = 70.0, minBpm = 60.0, dropPct = 14.0, sleepOnset = null, depthValidated = true))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Home").assertExists()
            compose.awaitText("Streak: 2 days")
            // Only play a is completed, giving one completed listen; the single depth-validated
            // summary gives one deep session, and today's check-in, rated a lot, is the latest.
            compose.onNodeWithText("Completed listens: 1").assertExists()
            compose.onNodeWithText("Deep sessions: 1").assertExists()
            compose.onNodeWithText("Latest feeling: a lot").assertExists()
            compose.onNodeWithText("Last goal: sleep-en").assertExists()
            compose.onNodeWithText("Settings").assertExists()
        }
    }
}
