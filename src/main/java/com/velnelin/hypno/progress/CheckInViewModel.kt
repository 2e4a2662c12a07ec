/*
 * Backs the progress and check-in state for one goal. refresh reads play events and check-ins,
 * then publishes a fresh state with the streak, the check-in list and whether regeneration is due.
 * saveCheckIn stores a rating for today, rereads the check-ins and updates only the list and the
 * regeneration flag. Both run on the injected scope when one is given, else viewModelScope, and
 * take dates from the injected today and lastGeneratedAt functions.
 */
package com.velnelin.hypno.progress

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnelin.hypno.data.CheckIn
import com.velnelin.hypno.data.EventsDao
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CheckInViewModel(
  private val events: EventsDao,
  private val goalId: String,
  private val lastGeneratedAt: () -> LocalDate,
  private val today: () -> LocalDate = LocalDate::now,
  private val externalScope: CoroutineScope? = null,
) : ViewModel() {
  private val _ui = MutableStateFlow(ProgressUi())
  val ui: StateFlow<ProgressUi> = _ui.asStateFlow()

  // Uses the injected scope when one is given, otherwise viewModelScope.
  private val workScope: CoroutineScope get() = externalScope ?: viewModelScope

  fun refresh() {
    workScope.launch {
      val plays = events.plays(goalId)
      val ins = events.checkIns(goalId)
      // Replaces the whole state, so nothing from an earlier value carries over.
      _ui.value = ProgressUi(
        streak = StreakCalculator.streak(plays, today()),
        checkIns = ins,
        regenerate = RegenerationPolicy.shouldRegenerate(
          ins, lastGeneratedAt(), today()),
      )
    }
  }

  fun saveCheckIn(rating: String, note: String?) {
    workScope.launch {
      // The day is stored as an epoch day; for example, 1970-01-03 becomes 2.
      events.insertCheckIn(CheckIn(
        goalId = goalId, day = today().toEpochDay(), rating = rating, note = note))
      val ins = events.checkIns(goalId)
      // copy keeps the streak from the last refresh, because saving a check-in does not recompute
      // it.
      _ui.value = _ui.value.copy(
        checkIns = ins,
        regenerate = RegenerationPolicy.shouldRegenerate(
          ins, lastGeneratedAt(), today()),
      )
    }
  }
}
