package com.velnelin.hypno.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Per-play vitals summary. */
@Entity(tableName = "vitals_summary")
data class VitalsSummary(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playEventId: Long,
    val baselineBpm: Double,
    val minBpm: Double,
    val dropPct: Double,
    val sleepOnset: Boolean?,
    @ColumnInfo(name = "validated") val depthValidated: Boolean,
)
