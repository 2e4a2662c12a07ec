package com.velnelin.hypno.vitals

import com.velnelin.hypno.data.EventsDao
import com.velnelin.hypno.data.PlayEvent
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val recordLock = Mutex()

/**
 * Records at most one vitals summary per play. Returns true when a summary was
 * inserted, false when one already exists for the play or there was nothing
 * to summarize.
 */
suspend fun EventsDao.recordVitalsOnce(
    analyzer: VitalsAnalyzer,
    play: PlayEvent,
    sleepSession: Boolean,
): Boolean = recordLock.withLock {
    // The lock lets only one caller at a time check the count and insert.
    // Skip the Health Connect round-trip when this play already has a summary.
    if (vitalsCountForPlay(play.id) > 0) return false
    val summary = analyzer.summarize(play, sleepSession) ?: return false // null = no Health Connect / no HR
    insertVitals(summary)
    true
}
