/*
 * Keeps the local database of bundles and preset metadata in step with the remote API, and exposes
 * both back to callers. Building the repository starts a full sync of regular and recent bundles
 * at once, and every app-state change resyncs the recent feed. loadBundles and loadRecent fetch
 * further pages, 20 at a time, starting at the number of bundles already stored, and they stop for
 * good once a short page arrives. Every fetched page goes through saveBundles. The observe*
 * methods read the DAOs back, filling in each bundle's presets. getPreset fetches and downloads a
 * preset file and flags it in the database.
 */
package io.meltelor.spectr.presets

import android.app.Application
import com.syvania.core.extensions.hasActiveDisposable
import com.syvania.core.utils.ArgLazy
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.billing.PlanPreferences
import io.meltelor.spectr.db.DatabaseHolder
import io.meltelor.spectr.db.dao.BundleDao
import io.meltelor.spectr.db.dao.PresetDao
import io.meltelor.spectr.download.PresetDownloader
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.Preset
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.network.api.BundleRepository
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.schedule.toLogString

class PresetRepository(private val application: Application) {

    /**
     * The companion, built from ::PresetRepository with an Application, supplies the instance that
     * hasItemsObservable reads through requireValue().
     */
    companion object : ArgLazy<PresetRepository, Application>(::PresetRepository) {
        /** Whether the recent feed holds any bundle yet, on the main thread. */
        fun hasItemsObservable(): Single<Boolean> =
            requireValue().observeRecent().firstOrError().map { it.isNotEmpty() }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Set by the page handlers when a page comes back with fewer than 20 bundles. After that, the
     * matching load* call does nothing.
     */
    private var bundlesFullyLoaded: Boolean = false
    private var recentFullyLoaded: Boolean = false

    private val bundleDisposables = CompositeDisposable()
    /**
     * Each feed has one SerialDisposable, shared by its initial sync and its paging request. The
     * newest request replaces the older one there, and the load* guards check it.
     */
    private val bundleSyncDisposables = SerialDisposable()
    private val recentSyncDisposables = SerialDisposable()

    private val presetDownloader = PresetDownloader(application)
    private val planPreferences: PlanPreferences = AppPreferences(application)
    /**
     * Same object as planPreferences, viewed as AppPreferences to reach registerRecentDownload.
     */
    private val recentTracker = planPreferences as AppPreferences
    private val api = BundleRepository.Companion.invoke()
    private val bundleDao: BundleDao = DatabaseHolder.requireValue.bundleDao
    private val presetMetaDao: PresetDao = DatabaseHolder.requireValue.presetDao

    /**
     * Runs on construction, so creating the repository already fires both network syncs. The
     * state-change subscription is not kept, so it lasts as long as the stream it listens to.
     */
    init {
        syncAll()
        application.getAppState().stateChanges()
            .doOnNext { onSyncTrigger(it) }
            .subscribe()
    }

    fun loadBundles() {
        // Returns early while the initial syncBundles request or an earlier page is still held
        // here, so at most one request per feed is in flight through this path.
        if (bundleSyncDisposables.hasActiveDisposable()) return
        if (bundlesFullyLoaded) return
        // The count of stored regular bundles becomes the page offset. With 40 stored, the request
        // is getBundles(40), logged as "40 - 60".
        val disposable = bundleDao.countRegularBundles()
            .subscribeOn(Schedulers.io())
            .flatMap { offset -> fetchBundlesPage(offset) }
            .doOnSuccess { models -> onBundlesPageLoaded(models) }
            .subscribe()
        bundleSyncDisposables.set(disposable)
        bundleDisposables.add(disposable)
    }

    /**
     * Same paging as loadBundles, but for featured bundles, using its own flag and its own serial
     * slot.
     */
    fun loadRecent() {
        if (recentSyncDisposables.hasActiveDisposable()) return
        if (recentFullyLoaded) return
        val disposable = bundleDao.countFeaturedBundles()
            .subscribeOn(Schedulers.io())
            .flatMap { offset -> fetchRecentPage(offset) }
            .doOnSuccess { models -> onRecentPageLoaded(models) }
            .subscribe()
        recentSyncDisposables.set(disposable)
        bundleDisposables.add(disposable)
    }

    fun setBundlesFullyLoaded(loaded: Boolean) {
        bundlesFullyLoaded = loaded
    }

    fun setRecentFullyLoaded(loaded: Boolean) {
        recentFullyLoaded = loaded
    }

    /**
     * Each emitted list has its presets refilled from presetMetaDao, so any database change that
     * re-emits also refreshes the presets.
     */
    fun observeBundles(): Observable<List<Bundle>> {
        return bundleDao.getRegularBundles().map { bundles ->
            attachBundlePresets(bundles)
        }
    }

    fun isBundlesFullyLoaded(): Boolean {
        return bundlesFullyLoaded
    }

    /**
     * Chain: fetch the Preset for the meta id, then downloadPreset, then log the returned path.
     * Nothing here handles errors.
     */
    fun getPreset(presetMeta: PresetMeta): Single<String> {
        SpectrLog.debug("Get preset " + presetMeta)
        return api.getPreset(presetMeta.id, "token_")
            .flatMap { preset -> downloadPreset(presetMeta, preset) }
            .doOnSuccess { path -> logDownloaded(path) }
    }

    fun isRecentFullyLoaded(): Boolean {
        return recentFullyLoaded
    }

    /**
     * Emits the first unnotified preset, or completes empty when the DAO returns an empty list. On
     * success, it marks that preset's whole bundle as notified, so a later call moves on.
     */
    fun observeUnnotifiedRecentMeta(): Maybe<PresetMeta> {
        return presetMetaDao.getUnnotifiedPreset()
            .subscribeOn(Schedulers.io())
            .filter { hasItems(it) }
            .map { firstMeta(it) }
            .doOnSuccess { markMetaBundleNotified(it) }
    }

    fun observeRecent(): Observable<List<Bundle>> {
        return bundleDao.getFeaturedBundles().map { bundles ->
            attachRecentPresets(bundles)
        }
    }

    private fun syncAll() {
        syncBundles()
        syncRecent()
    }

    /**
     * Not subscribed on a specific scheduler here. Its results go straight to saveBundles without
     * touching bundlesFullyLoaded.
     */
    private fun syncBundles() {
        SpectrLog.debug("Sync bundles")
        val disposable = api.getBundles()
            .doOnSuccess { bundles -> onBundlesSynced(bundles) }
            .subscribe()
        bundleSyncDisposables.set(disposable)
        bundleDisposables.add(disposable)
    }

    private fun onBundlesSynced(bundles: List<Bundle>) {
        SpectrLog.debug("Bundles synced complete")
        saveBundles(bundles)
    }

    private fun syncRecent() {
        SpectrLog.debug("Sync recent")
        val disposable = api.getRecent()
            .doOnSuccess { bundles -> onRecentSynced(bundles) }
            .subscribe()
        recentSyncDisposables.set(disposable)
        bundleDisposables.add(disposable)
    }

    private fun onRecentSynced(bundles: List<Bundle>) {
        SpectrLog.debug("Recent synced complete")
        saveBundles(bundles)
    }

    private fun fetchBundlesPage(offset: Int): SingleSource<List<Bundle>> {
        SpectrLog.debug("Bundles load next page from " + offset + " - " + (offset + 20))
        return api.getBundles(offset)
    }

    private fun onBundlesPageLoaded(bundles: List<Bundle>) {
        SpectrLog.debug("Bundles next page loaded " + bundles.toLogString())
        // A full page of 20 leaves paging open. For example, a page of 7 sets the flag, and later
        // loadBundles calls return at once.
        setBundlesFullyLoaded(bundles.size < 20)
        if (isBundlesFullyLoaded()) {
            SpectrLog.debug("Bundles fully loaded")
        }
        saveBundles(bundles)
    }

    private fun fetchRecentPage(offset: Int): SingleSource<List<Bundle>> {
        SpectrLog.debug("Recent load next page from " + offset + " - " + (offset + 20))
        return api.getRecent(offset)
    }

    private fun onRecentPageLoaded(bundles: List<Bundle>) {
        SpectrLog.debug("Recent next page loaded " + bundles.toLogString())
        setRecentFullyLoaded(bundles.size < 20)
        if (isRecentFullyLoaded()) {
            SpectrLog.debug("Recent fully loaded")
        }
        saveBundles(bundles)
    }

    private fun markAsNotified(bundleId: Int) {
        presetMetaDao.updateNotified(bundleId, true)
            .subscribeOn(Schedulers.io())
            .doOnComplete { logNotified(bundleId) }
            .subscribe()
    }

    private fun logNotified(bundleId: Int) {
        SpectrLog.verbose("Preset marked as notified " + bundleId)
    }

    private fun markPresetUserGet(presetId: Int) {
        presetMetaDao.updateUserGet(presetId, true)
            .subscribeOn(Schedulers.io())
            .doOnComplete { logUserGet(presetId) }
            .subscribe()
    }

    private fun logUserGet(presetId: Int) {
        SpectrLog.verbose("Preset marked as UserGet " + presetId)
    }

    /**
     * For each bundle, presets are inserted before the bundle row. Example: a bundle with 3
     * presets, one already stored, gives 3 inserts, 1 details update, then 1 insertBundle.
     */
    private fun saveBundles(bundles: List<Bundle>) {
        for (bundle in bundles) {
            for (preset in bundle.presets) {
                val insertResult = presetMetaDao.insertPresetMeta(preset)
                // -1 means the meta already exists, so only its details are refreshed
                val shouldUpdate = insertResult == -1L
                if (shouldUpdate) {
                    presetMetaDao.updatePresetDetails(
                        preset.id,
                        preset.name,
                        preset.lut,
                        preset.picBefore,
                        preset.picAfter,
                        preset.free
                    )
                }
            }
            bundleDao.insertBundle(bundle)
        }
    }

    /**
     * Changes the given Bundle objects in place, replacing their presets with the stored list for
     * each bundle id. attachRecentPresets does exactly the same.
     */
    private fun attachBundlePresets(bundles: List<Bundle>): List<Bundle> {
        for (bundle in bundles) {
            bundle.presets = presetMetaDao.getPresetsByBundleId(bundle.id)
        }
        return bundles
    }

    private fun attachRecentPresets(bundles: List<Bundle>): List<Bundle> {
        for (bundle in bundles) {
            bundle.presets = presetMetaDao.getPresetsByBundleId(bundle.id)
        }
        return bundles
    }

    private fun hasItems(presets: List<PresetMeta>): Boolean {
        return !presets.isEmpty()
    }

    private fun firstMeta(presets: List<PresetMeta>): PresetMeta {
        return presets[0]
    }

    private fun markMetaBundleNotified(preset: PresetMeta) {
        markAsNotified(preset.bundleId)
    }

    /**
     * The emitted value is ignored: every state change, true or false, starts a new recent sync.
     */
    private fun onSyncTrigger(changed: Boolean) {
        syncRecent()
    }

    /**
     * Both side effects run before the download starts, so they happen even if the download later
     * fails. The user-get flag uses the fetched Preset's id, not the meta's.
     */
    private fun downloadPreset(presetMeta: PresetMeta, downloadable: Preset): SingleSource<String> {
        if (presetMeta.isRecent) {
            recentTracker.registerRecentDownload()
        }
        markPresetUserGet(downloadable.id)
        return presetDownloader.download(downloadable.url)
    }

    private fun logDownloaded(path: String) {
        SpectrLog.debug("Preset downloaded " + path)
    }

    private fun emptyOnError(throwable: Throwable): String {
        return ""
    }
}
