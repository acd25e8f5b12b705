/*
 * Declares the Room database with Bundle and PresetMeta tables at schema version 1. It exposes one
 * DAO per table and stores Calendar fields through DateConverter.
 */
package io.meltelor.spectr.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import io.meltelor.spectr.db.dao.BundleDao
import io.meltelor.spectr.db.dao.PresetDao
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.PresetMeta

@Database(
        entities = [Bundle::class, PresetMeta::class],
        version = 1
)

@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bundleDao(): BundleDao
    abstract fun presetDao(): PresetDao
}
