/*
 * Edits the intake form held in IntakeViewModel and starts a session from it. Each field writes
 * through vm.update with a copied state, and the screen redraws from the collected state,
 * including the decoder's flagged words and suggestion. The language is seeded once from the saved
 * default. Create session hands the container, the view model and the nav controller to
 * openSessionFromIntake, on a coroutine tied to this composition.
 */
package com.velnelin.hypno.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.velnelin.hypno.intake.IntakeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
internal fun IntakeScreen(nav: NavHostController) {
    val container = appContainer()
    val vm: IntakeViewModel = viewModel()
    val s by vm.state.collectAsState()
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps this flag across recreation, so a language the user has already
    // edited is not overwritten by the default again.
    var langSeeded by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!langSeeded) {
            // first() takes one snapshot of the settings rather than following later changes.
            val lang = container.settings.flow.first().defaultLang
            vm.update { it.copy(lang = lang) }
            langSeeded = true
        }
    }
    ScreenColumn("Intake") {
        Field("Category", s.category) { v -> vm.update { it.copy(category = v) } }
        Field("Goal", s.rawGoal) { v -> vm.update { it.copy(rawGoal = v) } }
        if (s.decoded.flagged.isNotEmpty()) Text("Pitfall words: ${s.decoded.flagged.joinToString()}")
        s.decoded.suggestion?.let { Text("Try instead: $it") }
        Field("Language", s.lang) { v -> vm.update { it.copy(lang = v) } }
        Field("Affirmation", s.affirmation) { v -> vm.update { it.copy(affirmation = v) } }
        Field("Meaning, why, feeling", s.meaningWhyFeeling) { v -> vm.update { it.copy(meaningWhyFeeling = v) } }
        // Lists are shown joined by newlines and split back on each edit. For example "a\n" splits
        // to ["a", ""] and joins back to "a\n", so a newline just typed survives the round trip.
        Field("Safe places (one per line)", s.safePlaces.joinToString("\n")) { v -> vm.update { it.copy(safePlaces = lines(v)) } }
        Field("Warm fuzzies (one per line)", s.warmFuzzies.joinToString("\n")) { v -> vm.update { it.copy(warmFuzzies = lines(v)) } }
        SwitchRow("Sleep session", s.sleepSession) { v -> vm.update { it.copy(sleepSession = v) } }
        Button(onClick = { scope.launch { openSessionFromIntake(container, vm, nav) } }) { Text("Create session") }
    }
}

/** One entry per line; an empty field is an empty list. */
private fun lines(text: String): List<String> = if (text.isEmpty()) emptyList() else text.split("\n")
