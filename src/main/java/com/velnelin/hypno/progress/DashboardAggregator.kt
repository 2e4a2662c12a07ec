/*
 * Builds the home dashboard summary from rows already read and a given today, with no I/O of its
 * own. It produces the streak, the completed session count, the deep count passed through, the
 * latest check-in rating and the goal of the latest play.
 */
package com.velnelin.hypno.progress

import com.velnelin.hypno.data.CheckIn
import com.velnelin.hypno.data.PlayEvent
import java.time.LocalDate
import java.time.ZoneId

/** Pure: composes the Home strip from already-read rows plus an injected "today". */
object DashboardAggregator {
  /**
   * For empty lists the count is 0 and the rating and goal id are null; when several rows share
   * the maximum, maxByOrNull keeps the first.
   */
  fun build(
    plays: List<PlayEvent>,
    checkIns: List<CheckIn>,
    deepCount: Int,
    today: LocalDate,
    zone: ZoneId = ZoneId.systemDefault(),
  ): HomeDashboard = HomeDashboard(
    streakDays = StreakCalculator.streak(plays, today, zone),
    sessionsCompleted = plays.count { it.completed },
    deepCount = deepCount,
    lastCheckInRating = checkIns.maxByOrNull { it.day }?.rating,
    lastGoalId = plays.maxByOrNull { it.startedAt }?.goalId,
  )
}
