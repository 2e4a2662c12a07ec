package com.velnelin.hypno.api

import kotlinx.serialization.Serializable

/** Body of GET /v1/sessions/{id}: queued, generating, rendering, ready or failed, with the reason of a failure. */
@Serializable
data class SessionRecord(val status: String, val error: String? = null)
