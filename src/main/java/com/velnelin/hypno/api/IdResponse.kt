package com.velnelin.hypno.api

import kotlinx.serialization.Serializable

/** Body of POST /v1/sessions: the new session's id. */
@Serializable
data class IdResponse(val id: String)
