/*
 * Shared Compose parts for every screen: access to the application's container and three layout
 * helpers. ScreenColumn gives each page a full-size surface with padded, scrolling, evenly spaced
 * content under a headline. Field and SwitchRow are the labeled text input and toggle that the
 * screens build their forms from. Each reports changes through a callback and holds no state of
 * its own.
 */
package com.velnelin.hypno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnelin.hypno.HypnoApplication

/** The application's one container, which every screen takes its parts from. */
@Composable
internal fun appContainer(): AppContainer =
    (LocalContext.current.applicationContext as HypnoApplication).container

/** A themed, scrolling page with its title on top. */
@Composable
internal fun ScreenColumn(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        // verticalScroll lets long forms, such as intake, scroll inside the full-size surface.
        Column(
            Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            content()
        }
    }
}

/**
 * The value is controlled: the text changes only when the caller feeds the result of onChange back
 * in as value.
 */
@Composable
internal fun Field(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) })
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Switch(checked, onChange)
        Text(label, Modifier.padding(start = 12.dp))
    }
}
