/*
 * Shows the check-ins for the current goal and whether a new session is suggested. ProgressScreen
 * first picks the goal, from the container's current goal or else the newest play. It then takes
 * the date that GenerationDates.fromCache gives for the first session forGoal returns, and passes
 * both to CheckIns. CheckIns keys a CheckInViewModel on the goal id and refreshes it once. It
 * offers a row of rating chips, an optional note and the saved list, and shows any regeneration
 * reason with a link to the session screen.
 */
package com.velnelin.hypno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.velnelin.hypno.data.EventsDao
import com.velnelin.hypno.progress.CheckInViewModel
import com.velnelin.hypno.progress.GenerationDates
import com.velnelin.hypno.progress.RegenerationPolicy
import java.time.LocalDate

/** "none" is the rating that RegenerationPolicy counts toward a plateau. */
private val RATINGS = listOf("none", "a little", "a lot")

@Composable
internal fun ProgressScreen(nav: NavHostController) {
    val container = appContainer()
    val events = container.db.eventsDao()
    // The goal (null when there is none) and the day its newest session was generated.
    var target by remember { mutableStateOf<Pair<String?, LocalDate>?>(null) }
    LaunchedEffect(Unit) {
        // allPlays is newest first, so its first goal is the home dashboard's last goal.
        val goalId = container.currentGoal?.goalId ?: events.allPlays().firstOrNull()?.goalId
        val newest = goalId?.let { container.db.sessionDao().forGoal(it).firstOrNull() }
        // target stays null until this finishes, so meanwhile the page shows only its title; after
        // that, a null goal gives the intake prompt.
        target = goalId to GenerationDates.fromCache(newest)
    }
    ScreenColumn("Progress") {
        target?.let { (goalId, generatedAt) ->
            if (goalId == null) {
                Text("There is no goal yet.")
                Button(onClick = { nav.navigate("intake") }) { Text("Intake") }
            } else {
                CheckIns(nav, events, goalId, generatedAt)
            }
        }
    }
}

@Composable
private fun CheckIns(nav: NavHostController, events: EventsDao, goalId: String, generatedAt: LocalDate) {
    // Keyed on goalId, so each goal gets its own view model. The factory runs only when that model
    // is created, so the generatedAt it captures is the value from that first composition.
    val vm = viewModel(key = goalId) { CheckInViewModel(events, goalId, { generatedAt }) }
    val ui by vm.ui.collectAsState()
    // Starts at "none"; rememberSaveable keeps the rating and the note across recreation.
    var rating by rememberSaveable { mutableStateOf(RATINGS.first()) }
    var note by rememberSaveable { mutableStateOf("") }
    LaunchedEffect(vm) { vm.refresh() }
    Text("Goal: $goalId")
    Text("Streak: ${ui.streak} days")
    ui.regenerate?.let { reason ->
        Text(
            when (reason) {
                RegenerationPolicy.Reason.Plateau -> "Plateau: the last three check-ins felt no change. A new session may help."
                RegenerationPolicy.Reason.Fortnight -> "Fortnight: this session is two weeks old. A new session may help."
            },
        )
        Button(onClick = { nav.navigate("session") }) { Text("Go to session") }
    }
    Text("How did today feel?")
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        RATINGS.forEach { r -> FilterChip(selected = r == rating, onClick = { rating = r }, label = { Text(r) }) }
    }
    Field("Note (optional)", note) { note = it }
    // A blank note is stored as null; after saving, the note field clears but the rating stays.
    Button(onClick = { vm.saveCheckIn(rating, note.ifBlank { null }); note = "" }) { Text("Save check-in") }
    // c.day is an epoch day, turned back into a date for display.
    ui.checkIns.forEach { c -> Text("${LocalDate.ofEpochDay(c.day)}: ${c.rating}${c.note?.let { " ($it)" } ?: ""}") }
}
