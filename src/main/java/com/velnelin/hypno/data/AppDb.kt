/*
 * Room database with schema version 1 that stores the four entity tables and gives access to their
 * two DAOs.
 */
package com.velnelin.hypno.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [PlayEvent::class, VitalsSummary::class, CheckIn::class, SessionCache::class],
    version = 1,
    exportSchema = false,
)
abstract class AppDb : RoomDatabase() {
    abstract fun eventsDao(): EventsDao
    abstract fun sessionDao(): SessionDao
}
