/*
 * Reads and writes Bundle rows split by type: type 2 is featured and any other type is regular.
 * Each group has a list query and a count.
 */
package io.meltelor.spectr.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Observable
import io.reactivex.Single
import io.meltelor.spectr.model.Bundle

@Dao
interface BundleDao {
    /**
     * Highest position comes first, and the Observable emits again whenever the Bundle table
     * changes.
     */
    @Query("SELECT * FROM Bundle WHERE type != 2 ORDER BY position DESC")
    fun getRegularBundles(): Observable<List<Bundle>>

    @Query("SELECT * FROM Bundle WHERE type == 2 ORDER BY ID DESC")
    fun getFeaturedBundles(): Observable<List<Bundle>>

    @Query("SELECT COUNT(*) FROM Bundle WHERE type == 2")
    fun countFeaturedBundles(): Single<Int>

    @Query("SELECT COUNT(*) FROM Bundle WHERE type != 2")
    fun countRegularBundles(): Single<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBundle(bundle: Bundle)
}
