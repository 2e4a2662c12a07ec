package com.velnelin.hypno.ui

import android.content.Context
import androidx.room.Room
import com.velnelin.hypno.api.ApiFactory
import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.data.AppDb
import com.velnelin.hypno.data.AppSettings
import com.velnelin.hypno.data.SessionRepo
import com.velnelin.hypno.data.Settings
import com.velnelin.hypno.player.ExoEngine
import com.velnelin.hypno.player.PlayerController
import com.velnelin.hypno.progress.RegenerationPolicy
import com.velnelin.hypno.vitals.HealthConnectSource
import com.velnelin.hypno.vitals.VitalsAnalyzer
import java.io.File

/** Manual service locator with lazily created dependencies. */
class AppContainer(private val context: Context) {
    // Goal context currently selected for session generation.
    var currentGoal: GoalContext? = null

    val settings: Settings by lazy { Settings(context) }
    /**
     * Builds the Room database on first access. Later uses of playerController, sessionRepo and
     * the tier lookup share this instance.
     */
    val db: AppDb by lazy { Room.databaseBuilder(context, AppDb::class.java, "hypno.db").build() }
    val engine: ExoEngine by lazy { ExoEngine(context) }
    val playerController: PlayerController by lazy { PlayerController(engine, db.eventsDao()) }
    val healthSource: HealthConnectSource by lazy { HealthConnectSource(context) }
    val vitalsAnalyzer: VitalsAnalyzer by lazy { VitalsAnalyzer(healthSource) }

    /** Builds a SessionRepo from the given settings. Not cached. */
    fun sessionRepo(current: AppSettings): SessionRepo =
        SessionRepo(ApiFactory.create(current.baseUrl, current.token), File(context.filesDir, "sessions").apply { mkdirs() }, db)

    /** Current induction tier derived from the number of validated deep events in Room. */
    suspend fun currentInductionTier(): Int =
        RegenerationPolicy.nextInductionTier(db.eventsDao().validatedDeep().size)
}
