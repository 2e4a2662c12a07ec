@file:JvmName("SettingsKt")

package com.velnelin.hypno.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per process for the file "settings"; opening a second instance
 * on the same file fails.
 */
internal val Context.store: DataStore<Preferences> by preferencesDataStore(name = "settings")
