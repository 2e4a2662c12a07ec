/*
 * Hosts a media session bound to the container engine's player. The session is created when the
 * service starts and released when it is destroyed, so outside controllers drive the same player
 * the app uses.
 */
package com.velnelin.hypno.player

import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.velnelin.hypno.HypnoApplication

class PlaybackService : MediaSessionService() {
  private var session: MediaSession? = null

  override fun onCreate() {
    super.onCreate()
    val container = (application as HypnoApplication).container
    // The session wraps the engine's existing player rather than building a second one.
    session = MediaSession.Builder(this, container.engine.getPlayer()).build()
  }

  override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

  override fun onDestroy() {
    // The session is released before super.onDestroy runs, and from then on onGetSession returns
    // null.
    session?.release()
    session = null
    super.onDestroy()
  }
}
