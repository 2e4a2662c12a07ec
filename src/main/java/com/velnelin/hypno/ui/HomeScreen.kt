/*
 * Shows the home dashboard and the buttons to the other screens. A LaunchedEffect keyed on a load
 * counter runs on first composition and again after each Health Connect permission result. Each
 * run records vitals once for every stored play and then builds the dashboard from the plays, the
 * check-ins and the count of validated deep sessions. The Health Connect button shows only when
 * the health source reports that it is available.
 */
package com.velnelin.hypno.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.health.connect.client.PermissionController
import androidx.navigation.NavHostController
import com.velnelin.hypno.progress.DashboardAggregator
import com.velnelin.hypno.progress.HomeDashboard
import com.velnelin.hypno.vitals.HealthConnectSource
import com.velnelin.hypno.vitals.recordVitalsOnce
import java.time.LocalDate

@Composable
internal fun HomeScreen(nav: NavHostController) {
    val container = appContainer()
    // Bumping this counter reruns the LaunchedEffect keyed on it, which records vitals again and
    // rebuilds the dashboard.
    var loads by remember { mutableIntStateOf(0) }
    var dashboard by remember { mutableStateOf<HomeDashboard?>(null) }
    // remember reads availability once, so it is not checked again on each recomposition.
    val healthAvailable = remember { container.healthSource.available }
    val grant = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { loads++ }
    LaunchedEffect(loads) {
        val events = container.db.eventsDao()
        val plays = events.allPlays()
        // Vitals are recorded before the dashboard is read, so the deep count includes them.
        for (play in plays) {
            // A play whose session is not in the session cache counts as not a sleep session.
            val sleepSession = container.db.sessionDao().cached(play.sessionId)?.sleepSession ?: false
            events.recordVitalsOnce(container.vitalsAnalyzer, play, sleepSession)
        }
        dashboard = DashboardAggregator.build(plays, events.allCheckIns(), events.validatedDeep().size, LocalDate.now())
    }
    ScreenColumn("Home") {
        // Until the first load sets dashboard, only the buttons show.
        dashboard?.let { d ->
            Text("Streak: ${d.streakDays} days")
            Text("Completed listens: ${d.sessionsCompleted}")
            Text("Deep sessions: ${d.deepCount}")
            Text("Latest feeling: ${d.lastCheckInRating ?: "none yet"}")
            Text("Last goal: ${d.lastGoalId ?: "none yet"}")
        }
        if (healthAvailable) {
            Button(onClick = { grant.launch(HealthConnectSource.PERMISSIONS) }) { Text("Allow Health Connect") }
        }
        Button(onClick = { nav.navigate("intake") }) { Text("Intake") }
        Button(onClick = { nav.navigate("progress") }) { Text("Progress") }
        Button(onClick = { nav.navigate("settings") }) { Text("Settings") }
    }
}
