/*
 * Persists app settings in a Preferences DataStore: the flow turns every stored snapshot into an
 * AppSettings with defaults for missing keys, and save writes all fields in one edit.
 */
package com.velnelin.hypno.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal val Context.store: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** DataStore-backed persistence for [AppSettings]. */
class Settings(private val context: Context) {
    private val keyUrl = stringPreferencesKey("base_url")
    private val keyToken = stringPreferencesKey("token")
    private val keyLang = stringPreferencesKey("default_lang")
    private val keyDrivingGuard = booleanPreferencesKey("driving_guard")

    // Before the first save this emits an empty URL and token, language "en" and the driving guard
    // on.
    val flow: Flow<AppSettings> =
        context.store.data.map { p ->
            AppSettings(
                baseUrl = p[keyUrl] ?: "",
                token = p[keyToken] ?: "",
                defaultLang = p[keyLang] ?: "en",
                drivingGuard = p[keyDrivingGuard] ?: true,
            )
        }

    // All four keys are overwritten in one atomic edit, so changing one field needs a full
    // AppSettings, such as a copy of the latest flow value.
    suspend fun save(settings: AppSettings) {
        context.store.edit { p ->
            p[keyUrl] = settings.baseUrl
            p[keyToken] = settings.token
            p[keyLang] = settings.defaultLang
            p[keyDrivingGuard] = settings.drivingGuard
        }
    }
}
