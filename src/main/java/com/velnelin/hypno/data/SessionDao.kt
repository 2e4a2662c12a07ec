package com.velnelin.hypno.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SessionDao {
    /**
     * Returns null when the session was never cached.
     */
    @Query("SELECT * FROM session_cache WHERE sessionId = :sessionId")
    suspend fun cached(sessionId: String): SessionCache?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(cache: SessionCache)

    /**
     * Newest download first; an unknown goal yields an empty list, not null.
     */
    @Query("SELECT * FROM session_cache WHERE goalId = :goalId ORDER BY downloadedAt DESC")
    suspend fun forGoal(goalId: String): List<SessionCache>
}
