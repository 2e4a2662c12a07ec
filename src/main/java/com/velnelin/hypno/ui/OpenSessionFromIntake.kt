/*
 * Passes the intake answers on through the shared container, then navigates to the session route.
 */
package com.velnelin.hypno.ui

import androidx.navigation.NavHostController
import com.velnelin.hypno.intake.IntakeViewModel

internal suspend fun openSessionFromIntake(
    appContainer: AppContainer,
    vm: IntakeViewModel,
    nav: NavHostController,
) {
    val tier = appContainer.currentInductionTier()
    // The tier replaces the intake's own value, and the goal is stored before navigate so it is
    // already set when the route opens.
    appContainer.currentGoal = vm.toGoalContext().copy(inductionTier = tier)
    nav.navigate("session")
}
