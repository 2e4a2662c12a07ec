/*
 * Room DAO that inserts play events, vitals summaries and check-ins, and reads them back sorted by
 * start time, play event id or day.
 */
package com.velnelin.hypno.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EventsDao {
    /**
     * Returns the rowId that Room assigns to the new row.
     */
    @Insert
    suspend fun insertPlay(event: PlayEvent): Long

    @Insert
    suspend fun insertVitals(summary: VitalsSummary): Long

    @Insert
    suspend fun insertCheckIn(checkIn: CheckIn): Long

    /**
     * Newest start first; an unknown goal gives an empty list.
     */
    @Query("SELECT * FROM play_events WHERE goalId = :goalId ORDER BY startedAt DESC")
    suspend fun plays(goalId: String): List<PlayEvent>

    @Query("SELECT * FROM play_events ORDER BY startedAt DESC")
    suspend fun allPlays(): List<PlayEvent>

    /** COUNT(*) of vitals rows for one play event. */
    @Query("SELECT COUNT(*) FROM vitals_summary WHERE playEventId = :playEventId")
    suspend fun vitalsCountForPlay(playEventId: Long): Int

    /**
     * Room stores Booleans as 0 or 1, so this keeps only validated rows, with the highest
     * playEventId first.
     */
    @Query("SELECT * FROM vitals_summary WHERE validated = 1 ORDER BY playEventId DESC")
    suspend fun validatedDeep(): List<VitalsSummary>

    @Query("SELECT * FROM check_ins WHERE goalId = :goalId ORDER BY day DESC")
    suspend fun checkIns(goalId: String): List<CheckIn>

    /**
     * Oldest day first, the reverse of the order checkIns uses.
     */
    @Query("SELECT * FROM check_ins ORDER BY day ASC")
    suspend fun allCheckIns(): List<CheckIn>
}
