/*
 * Checks that recordVitalsOnce stores one vitals summary per play from Health Connect data, read
 * through HealthConnectSource and VitalsAnalyzer over the in-memory shadow store. Heart rate
 * before and during a 20-minute play yields a validated summary once; with no heart rate, only a
 * sleep play with a sleep session inside it is stored, with zero heart-rate figures and sleepOnset
 * true.
 */
package com.velnelin.hypno.vitals

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.velnelin.hypno.HypnoApplication
import com.velnelin.hypno.data.AppDb
import com.velnelin.hypno.data.PlayEvent
import com.velnelin.hypno.data.VitalsSummary
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ShadowHealthConnectManager

@RunWith(RobolectricTestRunner::class)
class VitalsTest {
    private val app = ApplicationProvider.getApplicationContext<HypnoApplication>()
    /**
     * An in-memory database, separate from the app's, so each test starts with no plays or
     * summaries.
     */
    private val events = Room.inMemoryDatabaseBuilder(app, AppDb::class.java).build().eventsDao()
    private val start = Instant.parse("2026-12-01T22:00:00Z")

    @Before
    fun healthConnect() {
        ShadowHealthConnectManager.install(app)
        // Without these grants the shadow answers heart rate and sleep reads with a security
        // error.
        shadowOf(app).grantPermissions(*HealthConnectSource.PERMISSIONS.toTypedArray())
    }

    /**
     * Minutes from start; a negative n gives times before the play begins.
     */
    private fun minute(n: Long) = start.plusSeconds(n * 60)

    private fun store(vararg records: Record) = runBlocking { HealthConnectClient.getOrCreate(app).insertRecords(records.toList()) }

    /** One reading a minute from minute [from] on. */
    private fun heartRate(from: Long, vararg bpm: Long) = HeartRateRecord(
        minute(from), null, minute(from + bpm.size), null,
        bpm.mapIndexed { i, b -> HeartRateRecord.Sample(minute(from + i), b) }, Metadata.manualEntry(),
    )

    private fun storedPlay() = runBlocking {
        val play = PlayEvent(sessionId = "s1", goalId = "calm-en", startedAt = minute(0).toEpochMilli(), endedAt = minute(20).toEpochMilli(), completed = true)
        play.copy(id = events.insertPlay(play))
    }

    /**
     * Returns whether this call stored a summary.
     */
    private fun record(play: PlayEvent, sleepSession: Boolean) =
        runBlocking { events.recordVitalsOnce(VitalsAnalyzer(HealthConnectSource(app)), play, sleepSession) }

    @Test
    fun sustainedDropIsStoredOnceAsValidated() {
        // Eight readings of 70 from minute -9 to -2 form the baseline; during the play the lowest
        // reading is 60, at minutes 3 and 5.
        store(heartRate(-9, 70, 70, 70, 70, 70, 70, 70, 70), heartRate(1, 63, 62, 60, 61, 60, 62, 63, 64))
        val play = storedPlay()
        assertTrue(record(play, false))
        // A second call for the same play stores nothing and returns false.
        assertFalse(record(play, false))
        val summary = runBlocking { events.validatedDeep() }.single()
        assertEquals(listOf(play.id.toDouble(), 70.0, 60.0), listOf(summary.playEventId.toDouble(), summary.baselineBpm, summary.minBpm))
    }

    @Test
    fun withoutHeartRateOnlyASleepPlayThatFellAsleepIsStored() {
        val play = storedPlay()
        assertFalse(record(play, false))
        // A sleep play also stores nothing while no sleep session exists.
        assertFalse(record(play, true))
        // The sleep session starts at minute 12, inside the play that runs from minute 0 to 20.
        store(SleepSessionRecord(minute(12), null, minute(300), null, Metadata.manualEntry()))
        assertTrue(record(play, true))
        val sleepOnly = VitalsSummary(playEventId = play.id, baselineBpm = 0.0, minBpm = 0.0, dropPct = 0.0, sleepOnset = true, depthValidated = true)
        // Copying with id 0 drops the generated row id from the comparison.
        assertEquals(listOf(sleepOnly), runBlocking { events.validatedDeep() }.map { it.copy(id = 0) })
    }
}
