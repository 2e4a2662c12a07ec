/*
 * Holds intake answers in a state flow, re-runs the goal scan when the goal or language changes,
 * and turns the current answers into a goal context.
 */
package com.velnelin.hypno.intake

import androidx.lifecycle.ViewModel
import com.velnelin.hypno.api.GoalContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class IntakeViewModel : ViewModel() {
    private val _state = MutableStateFlow(IntakeState())
    val state: StateFlow<IntakeState> = _state.asStateFlow()

    /** Apply an edit; re-decode pitfalls whenever the goal text or language changes. */
    fun update(transform: (IntakeState) -> IntakeState) {
        // The atomic update may call the transform more than once under contention, so the
        // transform should have no side effects.
        _state.update { current ->
            val next = transform(current)
            if (next.rawGoal != current.rawGoal || next.lang != current.lang) {
                next.copy(decoded = GoalDecoder.decode(next.rawGoal, next.lang))
            } else next
        }
    }

    fun toGoalContext(): GoalContext {
        val s = _state.value
        // The wording falls back in order: a non-blank typed affirmation, then the decoder's
        // suggestion, then the raw goal.
        val wording = s.affirmation.ifBlank { s.decoded.suggestion ?: s.rawGoal }
        return GoalContext(
            goalId = "${s.category}-${s.lang}".lowercase(),
            lang = s.lang,
            category = s.category,
            affirmation = wording,
            meaningWhyFeeling = s.meaningWhyFeeling,
            safePlaces = s.safePlaces,
            warmFuzzies = s.warmFuzzies,
            triggerPhrase = null,
            inductionTier = 0,
            progressNotes = emptyList(),
            sleepSession = s.sleepSession
        )
    }
}
