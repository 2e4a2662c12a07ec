/*
 * Passes every SessionSource call unchanged to the wrapped SessionRepo, so SessionViewModel
 * depends only on the interface.
 */
package com.velnelin.hypno.session

import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.data.AuthException
import com.velnelin.hypno.data.SessionRepo

/** Adapts SessionRepo to SessionSource. */
class RepoSessionSource(private val repo: SessionRepo) : SessionSource {
    @Throws(AuthException::class)
    override suspend fun requestSession(ctx: GoalContext) = repo.requestSession(ctx)
    override fun observeSession(id: String, ctx: GoalContext) = repo.observeSession(id, ctx)
    /**
     * Overrides the interface's null default, so files cached by the repo can skip a new request.
     */
    override suspend fun latestCached(goalId: String) = repo.latestCached(goalId)
}
