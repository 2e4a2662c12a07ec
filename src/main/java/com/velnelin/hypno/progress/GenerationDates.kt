package com.velnelin.hypno.progress

import com.velnelin.hypno.data.SessionCache
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Resolves "when was the session pack last generated" from the cache row's
 * downloadedAt instant in the given zone. If there is no cache row yet,
 * "today" in the zone is used instead.
 */
object GenerationDates {
  fun fromCache(latest: SessionCache?, zone: ZoneId = ZoneId.systemDefault()): LocalDate =
    latest?.let { Instant.ofEpochMilli(it.downloadedAt).atZone(zone).toLocalDate() }
      ?: LocalDate.now(zone)
}
