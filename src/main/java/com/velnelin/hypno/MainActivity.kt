/*
 * Starts the app's Compose UI, whose content is the navigation host inside the app theme, with a
 * nav controller remembered across recompositions.
 */
package com.velnelin.hypno

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.velnelin.hypno.ui.HypnoAppNavHost
import com.velnelin.hypno.ui.HypnoTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { HypnoTheme { HypnoAppNavHost(rememberNavController()) } }
    }
}
