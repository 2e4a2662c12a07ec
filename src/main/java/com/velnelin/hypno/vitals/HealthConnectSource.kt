/*
 * Reads heart-rate and sleep-session records from Health Connect for a millisecond window and maps
 * them to HrSample and SleepStage values. Each public read delegates to a private reader. A
 * SecurityException from that reader becomes an empty list, so callers can't tell a denied read
 * from a window with no data. PERMISSIONS holds the two read permissions these readers depend on.
 */
package com.velnelin.hypno.vitals

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant

class HealthConnectSource(private val context: Context) : HealthSource {

   /**
    * Because of lazy, getOrCreate runs only when a reader first touches client, not at
    * construction or when available is checked.
    */
   private val client by lazy { HealthConnectClient.getOrCreate(context) }

   /**
    * As a getter, this queries the SDK status on every access rather than caching it.
    */
   override val available: Boolean
      get() = HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

   override suspend fun heartRate(window: TimeRange): List<HrSample> =
      try {
         readHeartRate(window)
      } catch (e: SecurityException) {
         emptyList() // permission not granted
      }

   private suspend fun readHeartRate(window: TimeRange): List<HrSample> {
      val request =
         ReadRecordsRequest(
            recordType = HeartRateRecord::class,
            timeRangeFilter =
               TimeRangeFilter.between(
                  Instant.ofEpochMilli(window.start),
                  Instant.ofEpochMilli(window.end),
               ),
         )
      return client
         .readRecords(request)
         .records
         .flatMap { record -> record.samples.map { HrSample(it.time.toEpochMilli(), it.beatsPerMinute.toDouble()) } }
   }

   override suspend fun sleepSessions(window: TimeRange): List<SleepStage> =
      try {
         readSleep(window)
      } catch (e: SecurityException) {
         emptyList() // permission not granted
      }

   private suspend fun readSleep(window: TimeRange): List<SleepStage> {
      val request =
         ReadRecordsRequest(
            recordType = SleepSessionRecord::class,
            timeRangeFilter =
               TimeRangeFilter.between(
                  Instant.ofEpochMilli(window.start),
                  Instant.ofEpochMilli(window.end),
               ),
         )
      return client
         .readRecords(request)
         .records
         .map { record -> SleepStage(record.startTime.toEpochMilli(), record.endTime.toEpochMilli()) }
   }

   companion object {
      /** Read permissions this source needs. */
      val PERMISSIONS: Set<String> =
         setOf(
            HealthPermission.getReadPermission(HeartRateRecord::class),
            HealthPermission.getReadPermission(SleepSessionRecord::class),
         )
   }
}
