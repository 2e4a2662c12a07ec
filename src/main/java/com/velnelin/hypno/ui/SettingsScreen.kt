/*
 * Edits the server URL, access token, default language and driving guard. The fields are local
 * saveable state, filled once from SettingsViewModel.current and then edited freely. Nothing is
 * written until Save, whose result either reports the normalized URL that was stored or says the
 * URL was rejected. Home pops back to the home route.
 */
package com.velnelin.hypno.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.velnelin.hypno.ui.SettingsViewModel.SaveResult

@Composable
internal fun SettingsScreen(nav: NavHostController) {
    val container = appContainer()
    val vm = viewModel { SettingsViewModel(container.settings) }
    var url by rememberSaveable { mutableStateOf("") }
    var token by rememberSaveable { mutableStateOf("") }
    var lang by rememberSaveable { mutableStateOf("") }
    var guard by rememberSaveable { mutableStateOf(true) }
    // loaded survives recreation, so a configuration change does not reset the edits to the saved
    // values.
    var loaded by rememberSaveable { mutableStateOf(false) }
    var message by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        if (!loaded) {
            val saved = vm.current()
            url = saved.baseUrl; token = saved.token; lang = saved.defaultLang; guard = saved.drivingGuard
            loaded = true
        }
    }
    ScreenColumn("Settings") {
        Field("Server URL", url) { url = it }
        Field("Access token", token) { token = it }
        Field("Language", lang) { lang = it }
        SwitchRow("Driving guard", guard) { guard = it }
        Button(onClick = {
            message = when (val result = vm.save(url, token, lang, guard)) {
                is SaveResult.Saved -> "Saved: ${result.normalizedUrl}"
                SaveResult.InvalidUrl -> "That server URL is not valid; nothing was saved"
            }
        }) { Text("Save") }
        message?.let { Text(it) }
        // inclusive = false keeps home itself on the back stack.
        Button(onClick = { nav.popBackStack("home", inclusive = false) }) { Text("Home") }
    }
}
