/*
 * Immutable snapshot of intake answers; the defaults give an empty English, non-sleep session
 * whose decoded result has no flags or suggestion.
 */
package com.velnelin.hypno.intake

data class IntakeState(
    val category: String = "",
    val rawGoal: String = "",
    val decoded: Decoded = Decoded(emptyList(), null),
    val affirmation: String = "",
    val meaningWhyFeeling: String = "",
    val safePlaces: List<String> = emptyList(),
    val warmFuzzies: List<String> = emptyList(),
    val lang: String = "en",
    val sleepSession: Boolean = false
)
