/*
 * Tracks one playback at a time and turns each into a logged play event. play first closes any
 * running playback as not completed, then installs an end callback, prepares and starts the
 * engine, and remembers the ids and start time. Either the engine's end callback or stop records
 * the event at most once, raising the completion counter only on a natural end. The database
 * insert is queued on the scope, and awaitIdle waits for the newest one.
 */
package com.velnelin.hypno.player

import com.velnelin.hypno.data.EventsDao
import com.velnelin.hypno.data.PlayEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PlayerController(
  private val engine: AudioEngine,
  private val events: EventsDao,
  private val clock: () -> Long = System::currentTimeMillis,
  private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) {
  private val _completions = MutableStateFlow(0)
  val completions: StateFlow<Int> = _completions

  /**
   * Holds the ids of the playback in progress; it is null when idle, and that makes record do
   * nothing.
   */
  private var current: Pair<String, String>? = null
  private var startedAt: Long = 0L
  private var pendingWrite: Job? = null

  fun play(file: File, sleepSession: Boolean, sessionId: String, goalId: String) {
    // A playback still running is recorded as stopped before the new one replaces it.
    record(completed = false)
    engine.setOnEnded { record(completed = true) }
    engine.prepare(file, sleepSession)
    startedAt = clock()
    current = sessionId to goalId
    engine.play()
  }

  fun stop() {
    engine.stop()
    record(completed = false)
  }

  private fun record(completed: Boolean) {
    // Clearing current means a stop after a natural end writes nothing more, so ended then stop
    // yields one completed event.
    val (sessionId, goalId) = current ?: return
    current = null
    if (completed) _completions.value = _completions.value + 1
    val event = PlayEvent(
      sessionId = sessionId, goalId = goalId, startedAt = startedAt,
      endedAt = clock(), completed = completed,
    )
    // Only the newest job is kept, so awaitIdle joins that write but not earlier ones still
    // running.
    pendingWrite = scope.launch { events.insertPlay(event) }
  }

  /** Suspends until the most recently queued play-event write has finished. */
  suspend fun awaitIdle() { pendingWrite?.join() }
}
