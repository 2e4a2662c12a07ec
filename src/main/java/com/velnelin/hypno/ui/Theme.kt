/*
 * Supplies the app's Material 3 colors. A dark palette and a light palette are built once at file
 * level. HypnoTheme picks one from the system dark-mode setting and wraps the given content in it.
 */
package com.velnelin.hypno.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Night =
   darkColorScheme(
      primary = Color(0xFFB9A7F0),
      onPrimary = Color(0xFF221651),
      secondary = Color(0xFF8FB8C9),
      background = Color(0xFF12101C),
      onBackground = Color(0xFFE6E1F0),
      surface = Color(0xFF1B1826),
      onSurface = Color(0xFFE6E1F0),
   )

/**
 * Only four light roles are set here; every other role keeps the default that lightColorScheme
 * gives it.
 */
private val Day =
   lightColorScheme(
      primary = Color(0xFF4A3C8C),
      secondary = Color(0xFF32616F),
      background = Color(0xFFF7F5FB),
      surface = Color(0xFFFFFFFF),
   )

@Composable
fun HypnoTheme(content: @Composable () -> Unit) {
   MaterialTheme(colorScheme = if (isSystemInDarkTheme()) Night else Day, content = content)
}
