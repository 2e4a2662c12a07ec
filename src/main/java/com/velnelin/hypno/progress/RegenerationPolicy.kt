package com.velnelin.hypno.progress

import com.velnelin.hypno.data.CheckIn
import java.time.LocalDate

/**
 * Pure, deterministic regeneration decision. Regeneration is only a
 * suggestion: Plateau (last three check-ins all rated "none") takes
 * priority over Fortnight (14 or more days since the last generation).
 */
object RegenerationPolicy {

    enum class Reason { Plateau, Fortnight }

    /**
     * @param checkIns the check-ins (any order; only the last 3 by day count)
     * @param lastGeneratedAt date of the last generation
     * @return null when no suggestion is warranted
     */
    fun shouldRegenerate(
        checkIns: List<CheckIn>,
        lastGeneratedAt: LocalDate,
        today: LocalDate,
    ): Reason? {
        // Sort by day because callers may pass check-ins in any order. With fewer than three
        // check-ins there is never a Plateau.
        val last3 = checkIns.sortedBy { it.day }.takeLast(3)
        if (last3.size == 3 && last3.all { it.rating == "none" }) {
            return Reason.Plateau
        }
        // The difference is in whole calendar days, so a generation 14 days ago qualifies. A
        // lastGeneratedAt later than today gives a negative gap and no suggestion.
        if (today.toEpochDay() - lastGeneratedAt.toEpochDay() >= 14) {
            return Reason.Fortnight
        }
        return null
    }

    /**
     * Maps the number of validated Deep sessions to an induction tier.
     * Returns the tier index (0..2), clamped.
     */
    fun nextInductionTier(validatedDeepCount: Int): Int = when {
        // For example, 4 gives 0, 5 gives 1 and 12 or more gives 2. Negative counts fall to 0.
        validatedDeepCount >= 12 -> 2
        validatedDeepCount >= 5 -> 1
        else -> 0
    }
}
