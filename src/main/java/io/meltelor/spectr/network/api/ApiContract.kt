/*
 * Retrofit description of three endpoints, each returned as a Single: paged bundles, paged recent
 * bundles, and one preset fetched by id and token.
 */
package io.meltelor.spectr.network.api

import com.syvania.core.extensions.toInt
import io.meltelor.spectr.dto.BundleDto
import io.meltelor.spectr.dto.PresetDto
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiContract {

    /**
     * debug defaults to false.toInt(). The leading slash makes Retrofit resolve the path against
     * the host root of the base URL.
     */
    @GET("/bundles")
    fun getBundles(
            @Query("debug") debug: Int = false.toInt(),
            @Query("start") start: Int,
            @Query("count") count: Int
    ): Single<List<BundleDto>>

    @GET("/recent")
    fun getRecent(
            @Query("debug") debug: Int = false.toInt(),
            @Query("start") start: Int,
            @Query("count") count: Int
    ): Single<List<BundleDto>>

    @GET("/preset")
    fun getPreset(
            @Query("id") id: Int,
            @Query("token") token: String,
            @Query("debug") debug: Int = false.toInt()
    ): Single<PresetDto>
}
