package com.velnelin.hypno.api

import kotlinx.serialization.Serializable

/** Payload sent to POST /v1/sessions. */
@Serializable
data class GoalContext(
    val goalId: String,
    val tier: String = "personal",
    val lang: String,
    val category: String,
    val affirmation: String,
    val meaningWhyFeeling: String,
    val safePlaces: List<String>,
    val warmFuzzies: List<String>,
    val triggerPhrase: String?,
    val inductionTier: Int,
    val progressNotes: List<String>,
    val sleepSession: Boolean,
    val bedPath: String? = null,
)
