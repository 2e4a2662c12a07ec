/*
 * Saves settings through SettingsViewModel and reads them back, checking that input is trimmed and
 * normalised and that an invalid origin is rejected without changing what is stored.
 */
package com.velnelin.hypno.ui

import androidx.test.core.app.ApplicationProvider
import com.velnelin.hypno.data.AppSettings
import com.velnelin.hypno.data.Settings
import com.velnelin.hypno.ui.SettingsViewModel.SaveResult
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {
    private val settings = Settings(ApplicationProvider.getApplicationContext())

    /** Saves, and returns once the write that save launches has finished. */
    private fun save(url: String, token: String, lang: String, guard: Boolean) =
        runBlocking { coroutineScope { SettingsViewModel(settings, this).save(url, token, lang, guard) } }

    private fun current() = runBlocking { SettingsViewModel(settings).current() }

    @Test
    fun savedSettingsComeBackNormalisedAndTrimmed() {
        assertEquals(SaveResult.Saved("http://127.0.0.1:8080"), save(" 127.0.0.1:8080 ", " tok ", " PT ", false))
        assertEquals(AppSettings("http://127.0.0.1:8080", "tok", "pt", false), current())
    }

    @Test
    fun invalidUrlStoresNothing() {
        // Stored first, so the next two refused saves can be shown to leave it in place; the
        // trailing slash is dropped on storage.
        save("https://sessions.test:8443/", "t", "en", true)
        assertEquals(SaveResult.InvalidUrl, save("my host", "other", "pt", false))
        // A blank origin counts as invalid too, and the token, language and guard from these calls
        // are not stored either.
        assertEquals(SaveResult.InvalidUrl, save("  ", "other", "pt", false))
        assertEquals(AppSettings("https://sessions.test:8443", "t", "en", true), current())
    }
}
