/*
 * Plays a session already cached for goal calm-en: intake creates it, the Play press passes
 * through the driving guard, PlaybackService starts, and once the audio ends the Check in prompt
 * appears and one completed play is stored. The audio is a short WAV from renderWav written to app
 * storage, and the cache row points at it.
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
import com.velnelin.hypno.data.AppSettings
import com.velnelin.hypno.data.SessionCache
import com.velnelin.hypno.player.PlaybackService
import com.velnelin.hypno.awaitText
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.renderWav

@RunWith(RobolectricTestRunner::class)
class SessionScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @Test
    fun cachedSessionPlaysAfterTheDrivingGuardAndOffersTheCheckIn() {
        val app = compose.activity.application as HypnoApplication
        val container = app.container
        val audio = File(app.filesDir, "s9.mp3").apply { writeBytes(renderWav("I am calm")) }
        runBlocking {
            container.settings.save(AppSettings("http://127.0.0.1:9", "t", "en", drivingGuard = true))
            // The category calm with language en matches goal calm-en, and the play checked at the
            // end is expected to carry this row's session id s9.
            container.db.sessionDao().upsert(SessionCache("s9", "calm-en", audio.path, false, 0))
        }
        compose.onNodeWithText("Intake").performClick()
        compose.onNodeWithText("Category").performTextInput("calm")
        compose.onNodeWithText("Create session").performScrollTo().performClick()
        compose.awaitText("Ready")
        compose.onNodeWithText("Play").performClick()
        // With drivingGuard on, Play first asks for this confirmation, and playback is expected to
        // start once it is given.
        compose.onNodeWithText("I am not driving").performClick()
        compose.onNodeWithText("Playing").assertExists()
        assertEquals(PlaybackService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        compose.awaitText("Check in")
        // Waits for the player to settle so the play row is written before it is read.
        runBlocking { container.playerController.awaitIdle() }
        val play = runBlocking { container.db.eventsDao().allPlays() }.single()
        assertEquals(listOf("s9", "calm-en", "true"), listOf(play.sessionId, play.goalId, play.completed.toString()))
    }
}
