package com.velnelin.hypno.ui

import androidx.lifecycle.ViewModel
import com.velnelin.hypno.data.AppSettings
import com.velnelin.hypno.data.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * State holder for the connection settings screen. Normalises the user-entered server URL to a
 * plain origin (`http(s)://host[:port]`, no trailing slash), trims the access token, and persists
 * via [Settings].
 *
 * Normalisation accepts both a full origin (`https://host:port`) and a bare host or host:port
 * (`host:port`, `host`) — the bare forms are defaulted to `http://`. Anything that's blank or has
 * spaces inside is rejected. The stored URL is always the normalised form.
 */
class SettingsViewModel(
    private val settings: Settings,
    // null → a fresh MainScope() per save.
    private val scope: CoroutineScope? = null,
) : ViewModel() {

    /** Current persisted settings (one-shot — call from a coroutine). */
    suspend fun current(): AppSettings = settings.flow.first()

    /**
     * Validate + persist. Returns the normalised origin on success — the canonical
     * `scheme://host[:port]` with no trailing slash, derived by letting `HttpUrl` re-serialise
     * whatever the user entered rather than echoing the raw string back.
     */
    fun save(rawUrl: String, token: String, lang: String, drivingGuard: Boolean): SaveResult {
        // An invalid URL returns before anything is built or persisted, so none of the fields are
        // saved.
        val origin = normalize(rawUrl) ?: return SaveResult.InvalidUrl
        val cleaned = AppSettings(
            baseUrl = origin,
            token = token.trim(),
            defaultLang = lang.trim().lowercase().ifBlank { "en" },
            drivingGuard = drivingGuard,
        )
        // A fresh MainScope per save, or the injected scope.
        (scope ?: MainScope()).launch { settings.save(cleaned) }
        // Saved is returned before the launched write finishes, so an immediate read of current()
        // may still see the old values.
        return SaveResult.Saved(normalizedUrl = origin)
    }

    sealed interface SaveResult {
        /** [normalizedUrl] is the canonical persisted origin (`scheme://host[:port]`). */
        data class Saved(val normalizedUrl: String) : SaveResult
        data object InvalidUrl : SaveResult
    }

    companion object {
        /** `null` for blank / space-containing / unparseable input. */
        fun normalize(raw: String): String? {
            val trimmed = raw.trim()
            // Spaces are rejected here rather than left for HttpUrl to handle.
            if (trimmed.isBlank() || ' ' in trimmed) return null
            val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                trimmed
            } else {
                "http://$trimmed"
            }
            val url = withScheme.toHttpUrlOrNull() ?: return null
            // Drop the trailing slash HttpUrl always serialises (`http://host:1/`), so stored /
            // compared URLs are a clean origin — `http://host:1`.
            return url.toString().removeSuffix("/")
        }
    }
}
