package com.velnelin.hypno.progress

/** The non-judgemental numbers shown on home. */
data class HomeDashboard(
    val streakDays: Int,
    val sessionsCompleted: Int,
    val deepCount: Int,
    val lastCheckInRating: String?,
    val lastGoalId: String?,
)
