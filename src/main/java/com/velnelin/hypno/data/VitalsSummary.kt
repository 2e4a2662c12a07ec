package com.velnelin.hypno.data

/** Per-play vitals summary. */
data class VitalsSummary(
    val id: Long = 0,
    val playEventId: Long,
    val baselineBpm: Double,
    val minBpm: Double,
    val dropPct: Double,
    val sleepOnset: Boolean?,
    val depthValidated: Boolean,
)
