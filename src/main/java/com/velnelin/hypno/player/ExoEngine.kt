/*
 * Wraps one ExoPlayer behind AudioEngine. prepare loads a local file as a media item, and play and
 * stop pass straight to the player. A listener added at construction calls the stored end callback
 * when playback reaches its ended state. The same player is exposed so that a media session can
 * control it.
 */
package com.velnelin.hypno.player

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

class ExoEngine(context: Context) : AudioEngine {
  /**
   * Local wake mode keeps the CPU awake during playback, and with repeat off a track plays once
   * and then reaches STATE_ENDED.
   */
  private val player = ExoPlayer.Builder(context)
    .setWakeMode(C.WAKE_MODE_LOCAL)
    .build()
    .apply { repeatMode = Player.REPEAT_MODE_OFF }

  private var onEnded: (() -> Unit)? = null

  init {
    player.addListener(object : Player.Listener {
      override fun onPlaybackStateChanged(state: Int) {
        // onEnded stays null until setOnEnded is called, so an ending before then notifies
        // nothing; each later setOnEnded replaces the earlier callback.
        if (state == Player.STATE_ENDED) onEnded?.invoke()
      }
    })
  }

  override fun prepare(file: File, sleepSession: Boolean) {
    player.setMediaItem(MediaItem.fromUri(file.toURI().toString()))
    player.prepare()
  }

  override fun play() { player.play() }
  override fun stop() { player.stop() }
  override fun setOnEnded(callback: () -> Unit) { onEnded = callback }

  fun getPlayer(): ExoPlayer = player
}
