/*
 * Room row for one play of a session under a goal, with its start and end times and whether it
 * completed.
 */
package com.velnelin.hypno.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "play_events")
data class PlayEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: String,
    val goalId: String,
    val startedAt: Long,
    val endedAt: Long,
    val completed: Boolean,
)
