/*
 * Drives the intake form in Portuguese with five validated deep sessions already stored, then
 * checks that creating a session saves the goal with the suggested affirmation and induction tier
 * 1. Settings and vitals are written before typing, and the created goal is read back from the app
 * container once creation has run.
 */
package com.velnelin.hypno.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.velnelin.hypno.HypnoApplication
import com.velnelin.hypno.MainActivity
import com.velnelin.hypno.awaitText
import com.velnelin.hypno.runMainUntil
import com.velnelin.hypno.data.AppSettings
import com.velnelin.hypno.data.VitalsSummary
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntakeScreenTest {
    // Effects run on the main thread, as in the app (the test default would resume them on Room's threads).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @Test
    fun createStoresTheGoalWithTheCurrentTierAndOpensTheSession() {
        val container = (compose.activity.application as HypnoApplication).container
        runBlocking {
            // Language pt is what selects the Portuguese pitfall words and suggestion checked
            // below.
            container.settings.save(AppSettings("", "", "pt", true))
            // Five validated deep sessions raise the induction tier to 1.
            repeat(5) { container.db.eventsDao().insertVitals(VitalsSummary(playEventId = it + 1L, baselineBpm = 70.0, minBpm = 60.0, dropPct = 14.0, sleepOnset = null, depthValidated = true)) }
        }
        compose.onNodeWithText("Intake").performClick()
        compose.onNodeWithText("Category").performTextInput("Fumo")
        compose.onNodeWithText("Goal").performTextInput("Quero parar de fumar, talvez")
        compose.awaitText("Pitfall words: talvez, parar") // once the saved language is in
        compose.onNodeWithText("Try instead: Meus pulmões estão limpos e minha respiração é leve").assertExists()
        compose.onNodeWithText("Create session").performScrollTo().performClick()
        // Creation finishes asynchronously on the main thread, so the test waits until the
        // container holds a goal.
        runMainUntil { container.currentGoal != null }
        val goal = container.currentGoal!!
        // The goal id joins the lowercased category and the language, Fumo and pt giving fumo-pt,
        // and the affirmation is the suggestion rather than the typed goal.
        assertEquals(listOf("fumo-pt", "Meus pulmões estão limpos e minha respiração é leve"), listOf(goal.goalId, goal.affirmation))
        assertEquals(1, goal.inductionTier)
        // The goal is stored even though the session step then reports that no server is set up.
        compose.awaitText("The session server is not set up yet.")
    }
}
