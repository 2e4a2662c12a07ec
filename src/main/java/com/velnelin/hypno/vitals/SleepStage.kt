package com.velnelin.hypno.vitals

/** One sleep session; start and end are epoch milliseconds. */
data class SleepStage(val start: Long, val end: Long)
