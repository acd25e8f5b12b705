/*
 * Stores PresetMeta rows and tracks two flags for each preset, notified and userGet. Flag updates
 * return reactive types, while lookups and detail updates run as blocking calls.
 */
package io.meltelor.spectr.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Single
import io.meltelor.spectr.model.PresetMeta

@Dao
interface PresetDao {
    /**
     * Yields a list of zero or one preset with id above 90000 whose userGet and notified are both
     * 0, so callers must handle the empty list.
     */
    @Query("SELECT * FROM PresetMeta WHERE id > 90000 AND userGet == 0 AND notified = 0 LIMIT 1")
    fun getUnnotifiedPreset(): Single<List<PresetMeta>>

    /**
     * IGNORE keeps any existing row with the same key, and Room then returns -1 instead of a row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPresetMeta(presetMeta: PresetMeta): Long

    @Query("SELECT * FROM PresetMeta WHERE bundleId == :bundleId")
    fun getPresetsByBundleId(bundleId: Int): List<PresetMeta>

    @Query("UPDATE PresetMeta SET notified = :notified WHERE bundleId == :bundleId")
    fun updateNotified(bundleId: Int, notified: Boolean): Completable

    @Query("UPDATE PresetMeta SET userGet = :userGet WHERE id == :id")
    fun updateUserGet(id: Int, userGet: Boolean): Completable

    @Query("UPDATE PresetMeta SET name = :name, lut = :lut, picBefore = :before, picAfter = :after, free = :free WHERE id == :id")
    fun updatePresetDetails(id: Int, name:String, lut: String, before: String, after: String, free: Boolean)
}
