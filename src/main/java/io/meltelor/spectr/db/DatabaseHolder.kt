/*
 * Builds the spectr.db Room database for each instance and exposes its two DAOs. The companion is
 * given the constructor, so it can build a holder from an Application.
 */
package io.meltelor.spectr.db

import android.app.Application
import androidx.room.Room
import com.syvania.core.utils.ArgLazy

class DatabaseHolder(application: Application) {

    private val database = Room
            .databaseBuilder(application, AppDatabase::class.java, "spectr.db")
            .build()

    val bundleDao = database.bundleDao()
    val presetDao = database.presetDao()

    companion object : ArgLazy<DatabaseHolder, Application>(::DatabaseHolder)
}
