/*
 * Room row for one check-in: a goal, a day, a rating and an optional note.
 */
package com.velnelin.hypno.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "check_ins")
data class CheckIn(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val goalId: String,
    val day: Long,
    val rating: String,
    val note: String?,
)
