package com.velnelin.hypno.data

/** Connection settings. Blank url or token = not yet configured. */
data class AppSettings(
    val baseUrl: String,
    val token: String,
    val defaultLang: String,
    val drivingGuard: Boolean,
) {
    /**
     * Both must be non-blank; whitespace-only values count as unconfigured.
     */
    val configured: Boolean get() = baseUrl.isNotBlank() && token.isNotBlank()
}
