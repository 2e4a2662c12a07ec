/*
 * Declares what the player layer drives: load a file, start, stop, and register a callback for
 * when playback ends.
 */
package com.velnelin.hypno.player

import java.io.File

interface AudioEngine {
  fun prepare(file: File, sleepSession: Boolean)
  fun play()
  fun stop()
  fun setOnEnded(callback: () -> Unit)
}
