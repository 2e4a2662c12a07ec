/*
 * Tests the play records of PlayerController and the session of PlaybackService. The first test
 * uses an engine that only keeps the ended callback, an in-memory event store and a clock that
 * counts up by one on each call. It checks that each play stores one event, marked completed only
 * when the engine reported an end. The second test checks that the service hands out a session
 * over the container's player.
 */
package com.velnelin.hypno.player

import android.os.Bundle
import androidx.media.MediaSessionManager.RemoteUserInfo
import androidx.media3.session.MediaSession
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.velnelin.hypno.HypnoApplication
import com.velnelin.hypno.data.AppDb
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<HypnoApplication>()

    private class TestEngine : AudioEngine {
        var ended: () -> Unit = {}
        override fun prepare(file: File, sleepSession: Boolean) {}
        override fun play() {}
        override fun stop() {}
        override fun setOnEnded(callback: () -> Unit) { ended = callback }
    }

    @Test
    fun eachPlaybackStoresOnePlayEvent() {
        val events = Room.inMemoryDatabaseBuilder(app, AppDb::class.java).build().eventsDao()
        val engine = TestEngine()
        var now = 0L
        val controller = PlayerController(engine, events, { now++ }, CoroutineScope(Dispatchers.IO))
        // awaitIdle is called before plays is read, so the checks run after the controller's
        // writes on the IO scope.
        fun completedFlags() = runBlocking { controller.awaitIdle(); events.plays("calm-en").map { it.completed } }

        controller.play(File("s1.mp3"), false, "s1", "calm-en")
        // Calling the kept callback is the engine reporting the end of the file, so this play
        // counts as completed.
        engine.ended()
        controller.stop()
        assertEquals(listOf(true), completedFlags())
        controller.play(File("s1.mp3"), false, "s1", "calm-en")
        controller.stop()
        // Stopped before any end, the second play is stored as not completed, and plays returns
        // this newer play first.
        assertEquals(listOf(false, true), completedFlags())
        assertEquals(1, controller.completions.value)
    }

    @Test
    fun playbackServiceGivesASessionOverTheContainersPlayer() {
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        val controller = MediaSession.ControllerInfo.createTestOnlyControllerInfo(RemoteUserInfo("test", 0, 0), 0, 0, false, Bundle.EMPTY)
        assertSame(app.container.engine.getPlayer(), service.onGetSession(controller)!!.player)
    }
}
