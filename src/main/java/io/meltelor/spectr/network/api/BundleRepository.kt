/*
 * Fetches bundles, recent bundles and preset details from the API and converts the DTOs to app
 * models. Both list calls flatten the response, map each element and collect the results with
 * toList. This keeps the server order and turns an empty response into an empty list. doOnError
 * only logs, so errors still reach the subscriber. Nothing is written to the database here.
 */
package io.meltelor.spectr.network.api

import android.app.Application
import com.syvania.core.log.AppLogger
import com.syvania.core.utils.ArgLazy
import io.meltelor.spectr.LogTag
import io.meltelor.spectr.mapper.BundleMapper
import io.meltelor.spectr.mapper.PresetMapper
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.Preset
import io.reactivex.Observable
import io.reactivex.Single

class BundleRepository(private val application: Application) {

    private val retrofitClient = RetrofitClient()
    private val bundleMapper = BundleMapper()
    /**
     * A separate mapper built with recent = true, used only for getRecent results.
     */
    private val recentMapper = BundleMapper(recent = true)
    private val presetMapper = PresetMapper()

    /**
     * start and count go straight to the server, and the defaults ask for the first 20 bundles.
     */
    fun getBundles(start: Int = 0, count: Int = 20): Single<List<Bundle>> {
        return retrofitClient.api.getBundles(
                start = start,
                count = count
        ).flatMapObservable {
            Observable.fromIterable(it)
        }.map {
            bundleMapper.toBundle(it)
        }.toList().doOnError {
            AppLogger.errorWithThrowable(LogTag.API.toString(), "Error on getBundles ", it)
        }
    }

    fun getPreset(id: Int, token: String): Single<Preset> {
        return retrofitClient.api.getPreset(
                id = id,
                token = token
        ).map {
            presetMapper.toPreset(it)
        }.doOnError {
            AppLogger.errorWithThrowable(LogTag.API.toString(), "Error on get preset details ", it)
        }
    }

    fun getRecent(start: Int = 0, count: Int = 20): Single<List<Bundle>> {
        return retrofitClient.api.getRecent(
                start = start,
                count = count
        ).flatMapObservable {
            Observable.fromIterable(it)
        }.map {
            recentMapper.toBundle(it)
        }.toList().doOnError {
            AppLogger.errorWithThrowable(LogTag.API.toString(), "Error on getRecent ", it)
        }
    }

    companion object : ArgLazy<BundleRepository, Application>(::BundleRepository)
}
