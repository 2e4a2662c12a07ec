/*
 * Room row for one downloaded session file. The sessionId key keeps one row per session, and
 * upsert replaces it.
 */
package com.velnelin.hypno.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "session_cache")
data class SessionCache(
    @PrimaryKey val sessionId: String,
    val goalId: String,
    val filePath: String,
    val sleepSession: Boolean,
    val downloadedAt: Long,
)
