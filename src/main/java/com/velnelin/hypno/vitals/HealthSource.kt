/*
 * Abstracts reading heart-rate samples and sleep sessions for a time window.
 */
package com.velnelin.hypno.vitals

/** Source of vitals. */
interface HealthSource {
   val available: Boolean

   suspend fun heartRate(window: TimeRange): List<HrSample>

   suspend fun sleepSessions(window: TimeRange): List<SleepStage>
}
