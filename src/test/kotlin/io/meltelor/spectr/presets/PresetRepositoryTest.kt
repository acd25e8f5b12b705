/*
 * Checks PresetRepository against the shared ApiServer: the first sync into the database, paging
 * until a short page, and the download of a preset file. setUp creates the database and bundle
 * repository holders before building the repository. Flows are read with await, which blocks until
 * an emission passes its condition, for up to 10 s. DAO queries go through onIo, which runs them
 * on the io scheduler and blocks for the result.
 */
package io.meltelor.spectr.presets

import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import io.meltelor.spectr.DataTestApp
import io.meltelor.spectr.db.DatabaseHolder
import io.meltelor.spectr.model.BundleType
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.network.api.BundleRepository
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.server.ApiServer
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class PresetRepositoryTest {
    private val server = ApiServer.shared
    private lateinit var app: DataTestApp
    private lateinit var repository: PresetRepository

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        DatabaseHolder.getOrCreate(app)
        BundleRepository.getOrCreate(app)
        repository = PresetRepository(app)
    }

    /**
     * Skips emissions until one passes the condition. timeout raises a TimeoutException after 10
     * s, which blockingFirst rethrows and which fails the test.
     */
    private fun <T> Observable<T>.await(until: (T) -> Boolean): T = filter(until).timeout(10, SECONDS).blockingFirst()

    /**
     * Blocks the calling thread until the query has run on an io thread.
     */
    private fun <T> onIo(query: () -> T): T = Single.fromCallable(query).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun firstSyncStoresBundlesAndRecentWithTheirPresets() {
        // More than 20 may already be stored, so only the first page is compared.
        val bundles = repository.observeBundles().await { it.size >= 20 }.take(20)
        // regular bundles by position: the server's first page
        assertEquals((10..29).toList(), bundles.map { it.id })
        assertEquals(listOf(1001, 1002), bundles[0].presets.map { it.id })
        // The first bundle is free and the second paid, yet no preset inside the bundles is itself
        // marked free.
        assertTrue(bundles[0].isFree && bundles[1].isPaid && bundles.all { b -> b.presets.none { it.free } })
        // %1$td.%1$tm.%1$tY formats the one date argument as day.month.year with two-digit day and
        // month.
        assertEquals("01.01.2021", bundles[0].date.let { "%1\$td.%1\$tm.%1\$tY".format(it) })

        val recent = repository.observeRecent().await { it.size >= 20 }.take(20)
        // The recent feed is in descending id order, from 523 down to 504.
        assertEquals((523 downTo 504).toList(), recent.map { it.id })
        assertTrue(recent.all { it.type == BundleType.RECENT && it.presets.single().run { isRecent && free } })
    }

    @Test
    fun loadMorePagesUntilAShortPage() {
        repository.observeBundles().await { it.size >= 20 }
        repository.observeRecent().await { it.size >= 20 }
        val until = System.currentTimeMillis() + 10_000
        // Both lists are asked for more every 50 ms until both report being fully loaded, or for
        // 10 s at most.
        while (!(repository.isBundlesFullyLoaded() && repository.isRecentFullyLoaded()) && System.currentTimeMillis() < until) {
            repository.loadBundles()
            repository.loadRecent()
            Thread.sleep(50)
        }
        // 26 bundles and 23 recent: a full page of 20, then short pages of 6 and 3 that end the
        // loading.
        assertEquals(26, repository.observeBundles().await { it.size == 26 }.size)
        assertEquals(23, repository.observeRecent().await { it.size == 23 }.size)
        // The second page is requested with start=20&count=20 on both endpoints.
        assertTrue(server.requests.any { it.startsWith("/bundles?") && it.endsWith("start=20&count=20") })
        assertTrue(server.requests.any { it.startsWith("/recent?") && it.endsWith("start=20&count=20") })
    }

    @Test
    fun presetDetailsAndDownloadToASharedFile() {
        val meta = repository.observeRecent().await { it.isNotEmpty() }.first().presets.single()
        val path = repository.getPreset(meta).timeout(10, SECONDS).blockingGet()

        assertEquals("placeholder preset file\n", File(path).readText())
        // The URI scheme is content only if the file lies in a path the provider shares.
        assertEquals("content", FileProvider.getUriForFile(app, "io.meltelor.spectr.provider", File(path)).scheme)
        // A lambda, so each call queries the database afresh.
        val stored = { onIo { DatabaseHolder.requireValue().presetDao.getPresetsByBundleId(meta.bundleId).single() } }
        val until = System.currentTimeMillis() + 5_000
        // The downloaded flag may be written after the path is returned, so it is polled for up to
        // 5 s.
        while (!stored().userGet && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue(stored().userGet)
        assertTrue(AppPreferences(app).observeRecentCount().blockingFirst() >= 1)
    }

    @Test
    fun failedPresetDownloadIsAnError() {
        val missing = PresetMeta(4242, "Missing", 42, "", "", "", false)
        // HttpException means the server answered the download with a non-success status.
        repository.getPreset(missing).test().awaitDone(10, SECONDS).assertError(HttpException::class.java)
    }
}
