/*
 * Retrofit endpoints that create a session from a GoalContext, then fetch its status or audio by
 * session id.
 */
package com.velnelin.hypno.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

interface HypnoApi {

    @POST("v1/sessions")
    suspend fun create(@Body ctx: GoalContext): IdResponse

    @GET("v1/sessions/{id}")
    suspend fun status(@Path("id") id: String): SessionRecord

    /**
     * Streams the audio body without buffering it in memory; the caller must close it.
     */
    @Streaming
    @GET("v1/sessions/{id}/audio")
    suspend fun audio(@Path("id") id: String): ResponseBody
}
