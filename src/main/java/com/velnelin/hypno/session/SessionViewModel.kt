/*
 * Turns one session at a time into a StateFlow. Each start cancels the previous job and shows
 * Queued. Unless forced, it uses a cached file; otherwise it requests a session and mirrors its
 * observed states. Errors become Failed, and retry repeats the last goal.
 */
package com.velnelin.hypno.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.data.SessionState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SessionViewModel(private val source: SessionSource) : ViewModel() {
    private val _state = MutableStateFlow<SessionState>(SessionState.Queued)
    val state = _state.asStateFlow()
    private var lastGoal: GoalContext? = null
    private var job: Job? = null

    fun start(goal: GoalContext, forceNew: Boolean = false) {
        lastGoal = goal
        // Cancelling first stops an older collection from overwriting state after a restart.
        job?.cancel()
        job = viewModelScope.launch {
            _state.value = SessionState.Queued
            try {
                if (!forceNew) {
                    val cached = source.latestCached(goal.goalId)
                    if (cached != null) { _state.value = SessionState.Ready(cached); return@launch }
                }
                val id = source.requestSession(goal)
                source.observeSession(id, goal).collect { _state.value = it }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = SessionState.Failed(e.message ?: "request failed")
            }
        }
    }

    /**
     * forceNew stays false here, so a cached file still wins over a new request.
     */
    fun retry() { lastGoal?.let { start(it) } }
}
