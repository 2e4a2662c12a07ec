/*
 * Result of scanning a goal: flagged words and an optional positive rewrite.
 */
package com.velnelin.hypno.intake

data class Decoded(
    val flagged: List<String>,
    val suggestion: String?
)
