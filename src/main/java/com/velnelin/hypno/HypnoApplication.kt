package com.velnelin.hypno

import android.app.Application
import com.velnelin.hypno.ui.AppContainer

/** Owns the one AppContainer that every screen and PlaybackService take their parts from. */
class HypnoApplication : Application() {
    /**
     * Built on first use, not at process start, and only once per process.
     */
    val container: AppContainer by lazy { AppContainer(this) }
}
