/*
 * Drives generating and playing a session for the current goal. SessionScreen waits for the
 * settings, then sends the user to Settings or Intake when the server is not configured or there
 * is no goal. Otherwise SessionBody builds a SessionViewModel over the container's repo, starts it
 * and shows its state. Once the state is Ready, PlaybackControls plays the downloaded file through
 * the container's player controller and starts PlaybackService. It uses the controller's
 * completion count to tell playing apart from ended.
 */
package com.velnelin.hypno.ui

import android.content.Intent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.data.AppSettings
import com.velnelin.hypno.data.AuthException
import com.velnelin.hypno.data.SessionState
import com.velnelin.hypno.player.PlaybackService
import com.velnelin.hypno.session.RepoSessionSource
import com.velnelin.hypno.session.SessionViewModel
import java.io.File

@Composable
internal fun SessionScreen(nav: NavHostController) {
    val container = appContainer()
    // initial = null keeps the page blank until the first settings value arrives.
    val settings by container.settings.flow.collectAsState(initial = null)
    val goal = container.currentGoal
    ScreenColumn("Session") {
        settings?.let { current ->
            when {
                !current.configured -> {
                    Text("The session server is not set up yet.")
                    Button(onClick = { nav.navigate("settings") }) { Text("Settings") }
                }
                goal == null -> {
                    Text("There is no goal yet.")
                    Button(onClick = { nav.navigate("intake") }) { Text("Intake") }
                }
                else -> SessionBody(nav, container, current, goal)
            }
        }
    }
}

@Composable
private fun SessionBody(nav: NavHostController, container: AppContainer, settings: AppSettings, goal: GoalContext) {
    // The factory runs only when this owner has no SessionViewModel yet, so a later settings
    // change does not swap in a new repo.
    val vm = viewModel { SessionViewModel(RepoSessionSource(container.sessionRepo(settings))) }
    val state by vm.state.collectAsState()
    // Queued is also the state before the first start; a run that is under way is left to go on.
    LaunchedEffect(vm) { if (vm.state.value == SessionState.Queued) vm.start(goal) }
    Text(
        when (val s = state) {
            SessionState.Queued -> "Queued"
            SessionState.Generating -> "Generating"
            SessionState.Rendering -> "Rendering"
            is SessionState.Ready -> "Ready"
            is SessionState.Failed -> "Failed: ${s.message}"
            // Uses the same message that AuthException carries, so both kinds of auth failure read
            // alike.
            SessionState.AuthError -> AuthException().message!!
        },
    )
    // Retry is offered only after a failure or an auth error; New session always shows and passes
    // forceNew = true.
    if (state is SessionState.Failed || state == SessionState.AuthError) {
        Button(onClick = { vm.retry() }) { Text("Retry") }
    }
    Button(onClick = { vm.start(goal, forceNew = true) }) { Text("New session") }
    (state as? SessionState.Ready)?.let { PlaybackControls(nav, container, settings.drivingGuard, goal, it.file) }
}

@Composable
private fun PlaybackControls(nav: NavHostController, container: AppContainer, drivingGuard: Boolean, goal: GoalContext, file: File) {
    val context = LocalContext.current
    val player = container.playerController
    val completions by player.completions.collectAsState()
    // The completion count when Play was pressed; null while stopped. Kept while other screens are on top.
    var completionsAtPlay by rememberSaveable { mutableStateOf<Int?>(null) }
    var confirming by remember { mutableStateOf(false) }
    // Example: pressing Play at completions 2 stores 2, so playing is true. When the file
    // finishes, completions becomes 3, so ended turns true and playing false. After Stop the value
    // is null, so neither holds.
    val playing = completionsAtPlay == completions
    val ended = completionsAtPlay?.let { completions > it } ?: false
    fun play() {
        // The count is captured before playing, so only a later completion marks this play as
        // ended.
        completionsAtPlay = completions
        // SessionRepo names the download <id>.mp3.
        player.play(file, goal.sleepSession, file.name.removeSuffix(".mp3"), goal.goalId)
        context.startService(Intent(context, PlaybackService::class.java))
    }
    Text(if (playing) "Playing" else "Not playing")
    // With the driving guard on, Play first opens the confirmation, and only its confirm button
    // calls play().
    Button(onClick = { if (drivingGuard) confirming = true else play() }, enabled = !playing) { Text("Play") }
    // Clearing completionsAtPlay makes a stopped play count as neither playing nor ended.
    Button(onClick = { player.stop(); completionsAtPlay = null }, enabled = playing) { Text("Stop") }
    if (ended) {
        Text("The session has ended.")
        Button(onClick = { nav.navigate("progress") }) { Text("Check in") }
    }
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text("Are you driving?") },
            text = { Text("Do not listen while driving or operating machinery.") },
            confirmButton = { TextButton(onClick = { confirming = false; play() }) { Text("I am not driving") } },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text("Cancel") } },
        )
    }
}
