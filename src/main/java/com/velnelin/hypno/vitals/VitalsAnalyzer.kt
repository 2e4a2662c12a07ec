package com.velnelin.hypno.vitals

import com.velnelin.hypno.data.PlayEvent
import com.velnelin.hypno.data.VitalsSummary

/**
 * Given a play (startedAt/endedAt) it fetches an HR baseline
 * window (minutes before start) and the in-session window, computes
 * baseline_hr / lowest_hr / drop_pct, flags a sustained drop, and (when the
 * caller knows it's a "go to sleep" play) checks the sleep sessions for one that
 * overlaps. Pure logic; no Android framework.
 *
 * Windows here use epoch millis directly. If the HR baseline window comes back
 * empty, vitals are skipped for that play rather than crashing.
 */
class VitalsAnalyzer(
    private val health: HealthSource,
    /** Minutes before play start to sample for a resting/baseline HR. */
    private val baselineWindowMin: Int = 10,
    /** A drop below baseline of at least this many % counts as a real drop. */
    private val dropThresholdPct: Double = 8.0,
    /** The sub-baseline readings must be sustained at least this many minutes. */
    private val sustainMinutes: Int = 5,
) {
    /**
     * Returns null when Health Connect is unavailable or there's no usable HR
     * window to compute against, so the caller can just store nothing.
     *
     * @param sleepSession true when the program being triggered is a sleep
     *   ramp ("go to sleep…"). If a sleep session then overlaps the
     *   play, it is flagged even if HR didn't drop.
     */
    suspend fun summarize(play: PlayEvent, sleepSession: Boolean = false): VitalsSummary? {
        if (!health.available) return null
        // The baseline ends 1 ms before start so no reading falls in both windows; with the
        // default 10 minutes it spans start-600000 to start-1.
        val baselineWindow = TimeRange(play.startedAt - baselineWindowMin * 60_000L, play.startedAt - 1)
        // Readings up to 15 minutes after the play ends still count toward the lowest value and a
        // sustained drop.
        val sessionWindow = TimeRange(play.startedAt, play.endedAt + 15 * 60_000L) // small tail allowance

        val baseline = health.heartRate(baselineWindow)
        val session = health.heartRate(sessionWindow)
        val sleepOverlap = if (sleepSession) {
            // Sleep sessions are queried over the extended session window, so one that begins in
            // the tail after the play also sets the flag.
            health.sleepSessions(sessionWindow).any {
                // A "sleep session" that actually started during the play window.
                it.start in (sessionWindow.start..sessionWindow.end)
            }
        } else null

        // Sleep detection runs before this check, so a sleep-only summary can still be saved
        // without a baseline.
        if (baseline.isEmpty()) {
            // No HR to compare — still record sleep detection if we have it,
            // but with zeroed metrics so the timeline isn't blank.
            return if (sleepOverlap == true) sleepOnlySummary(play) else null
        }

        val baselineBpm = baseline.map { it.bpm }.average()
        // With no session readings the lowest value equals the baseline, giving a drop of 0.
        val lowest = session.minOfOrNull { it.bpm } ?: baselineBpm
        // Example: baseline 70 and lowest 63 give a 10% drop; a higher lowest makes it negative.
        val dropPct = (baselineBpm - lowest) / baselineBpm * 100.0

        // Sustained: at least sustainMinutes worth of samples at/below the drop threshold.
        val sustained = hasSustainedDrop(session, baselineBpm)

        return VitalsSummary(
            playEventId = play.id,
            baselineBpm = baselineBpm,
            minBpm = lowest,
            dropPct = dropPct,
            sleepOnset = sleepOverlap,
            depthValidated = sustained || sleepOverlap == true,
        )
    }

    /** Did any contiguous run of samples at/below the threshold last >= sustainMinutes? */
    private fun hasSustainedDrop(session: List<HrSample>, baselineBpm: Double): Boolean {
        if (session.size < 2) return false
        // Default 8% below a 70 baseline gives a threshold of 64.4 bpm.
        val threshold = baselineBpm * (1.0 - dropThresholdPct / 100.0)
        val sustainMs = sustainMinutes * 60_000L
        var runStart: Long? = null
        var bestRun = 0L
        for (s in session.sortedBy { it.at }) {
            if (s.bpm <= threshold) {
                runStart = runStart ?: s.at
                // A run's length is measured between sample timestamps, so a single low sample
                // counts as zero and one above the threshold restarts it.
                bestRun = maxOf(bestRun, s.at - runStart)
            } else {
                runStart = null
            }
        }
        return bestRun >= sustainMs
    }

    private fun sleepOnlySummary(play: PlayEvent) = VitalsSummary(
        playEventId = play.id,
        baselineBpm = 0.0,
        minBpm = 0.0,
        dropPct = 0.0,
        sleepOnset = true,
        depthValidated = true,
    )
}
