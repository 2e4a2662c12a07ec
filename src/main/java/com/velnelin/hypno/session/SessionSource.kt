/*
 * Defines the contract SessionViewModel relies on: request a session id, then observe that id's
 * state flow, with an optional cached-file lookup first.
 */
package com.velnelin.hypno.session

import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.data.AuthException
import com.velnelin.hypno.data.SessionState
import java.io.File
import kotlinx.coroutines.flow.Flow

/** Supplies sessions to SessionViewModel. */
interface SessionSource {
    @Throws(AuthException::class)
    suspend fun requestSession(ctx: GoalContext): String
    fun observeSession(id: String, ctx: GoalContext): Flow<SessionState>
    /**
     * Returning null by default means sources without a cache always go to a fresh request.
     */
    suspend fun latestCached(goalId: String): File? = null
}
