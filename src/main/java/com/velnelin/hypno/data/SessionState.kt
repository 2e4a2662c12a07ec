/*
 * Closed set of states a session can be in. Only Ready carries a file and only Failed carries a
 * message.
 */
package com.velnelin.hypno.data

import java.io.File

/**
 * Per-session availability.
 */
sealed interface SessionState {
    data object Queued : SessionState
    data object Rendering : SessionState
    data class Ready(val file: File) : SessionState
    data object Generating : SessionState
    data class Failed(val message: String) : SessionState
    data object AuthError : SessionState
}
