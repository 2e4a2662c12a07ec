package com.velnelin.hypno.vitals

/** A window of time; start and end are epoch milliseconds. */
data class TimeRange(val start: Long, val end: Long)
