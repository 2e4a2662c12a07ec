/*
 * Pairs a beats-per-minute reading with the epoch-millisecond time it was taken.
 */
package com.velnelin.hypno.vitals

data class HrSample(val at: Long, val bpm: Double)
