/*
 * Registers five string routes on one NavHost, each showing its screen with the shared controller,
 * and opens on "home"; any navigate call elsewhere, such as to "session", must use these exact
 * strings.
 */
package com.velnelin.hypno.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

@Composable
internal fun HypnoAppNavHost(nav: NavHostController) {
    NavHost(navController = nav, startDestination = "home") {
        composable("home") { HomeScreen(nav) }
        composable("intake") { IntakeScreen(nav) }
        composable("session") { SessionScreen(nav) }
        composable("progress") { ProgressScreen(nav) }
        composable("settings") { SettingsScreen(nav) }
    }
}
