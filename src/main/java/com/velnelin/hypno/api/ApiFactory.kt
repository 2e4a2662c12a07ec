package com.velnelin.hypno.api

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object ApiFactory {
    /** encodeDefaults keeps every GoalContext field in the body, tier and bedPath included. */
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    /** baseUrl is a stored origin without a trailing slash; every request carries the bearer token. */
    fun create(baseUrl: String, token: String): HypnoApi {
        // The interceptor adds the header to every call made through this client, downloads
        // included. The token is therefore fixed for the life of the returned api, and a changed
        // token needs a new create.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }
            .build()
        // Retrofit requires a base URL that ends in a slash. The slash is added here so the stored
        // origin can stay bare.
        return Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(HypnoApi::class.java)
    }
}
