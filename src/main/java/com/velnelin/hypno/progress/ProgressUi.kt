package com.velnelin.hypno.progress

import com.velnelin.hypno.data.CheckIn

/** Progress screen state: current streak, check-ins and an optional regeneration suggestion. */
data class ProgressUi(
    val streak: Int = 0,
    val checkIns: List<CheckIn> = emptyList(),
    val regenerate: RegenerationPolicy.Reason? = null,
)
