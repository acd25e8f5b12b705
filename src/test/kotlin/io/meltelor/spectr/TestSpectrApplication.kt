package io.meltelor.spectr

import android.content.ContentProvider
import android.content.pm.PackageManager
import app.ads.AdManager
import app.ads.consent.ConsentManager
import app.analytics.AnalyticsManager
import app.billing.BillingManager
import androidx.core.content.FileProvider
import com.syvania.core.identity.InstanceIdProvider
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.utils.ArgLazy
import com.syvania.core.utils.BiArgLazy
import io.meltelor.image.AppActions
import io.meltelor.image.repository.FilterRepository
import io.meltelor.media.storage.MediaRepository
import io.meltelor.spectr.analytics.SessionMilestones
import io.meltelor.spectr.billing.BillingRepository
import io.meltelor.spectr.db.DatabaseHolder
import io.meltelor.spectr.network.api.BundleRepository
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.schedule.AlarmScheduler
import io.meltelor.spectr.schedule.RecentPresetScheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.CompletableSubject
import org.robolectric.Robolectric
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * SpectrApplication as Robolectric starts it from the manifest in tests (Robolectric takes
 * Test<Name> from the application's package). Android creates the manifest's content providers
 * before the application's onCreate; Robolectric does not, so that is done here first.
 */
class TestSpectrApplication : SpectrApplication() {

    override fun onCreate() {
        // The app's remote config object holds the first remote config for good: that one starts
        // over, not yet fetched, as in a new process.
        val remoteConfig = app.remoteconfig.RemoteConfig.getOrCreate(this)
        app.remoteconfig.RemoteConfig::class.java.getDeclaredField("initialized").apply { isAccessible = true }
            .set(remoteConfig, CompletableSubject.create())
        app.remoteconfig.RemoteConfig::class.java.getDeclaredMethod("fetchConfig").apply { isAccessible = true }
            .invoke(remoteConfig)
        // Manifest providers are created in listed order, all before super.onCreate, as Android
        // does.
        for (provider in packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
        super.onCreate()
    }

}

/**
 * Each test begins as a new process would: Robolectric keeps static fields from test to test, so
 * before each test's application is created, the process-wide singletons an application of the
 * app starts are emptied, and RxJava's plugins, which SpectrApplication locks down, unlocked.
 * (A Robolectric plugin: src/test/resources/META-INF/services names it.)
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        // reset() goes through the same setters that throw under lockdown, so the flag is cleared
        // first.
        RxJavaPlugins::class.java.getDeclaredField("lockdown").apply { isAccessible = true }.setBoolean(null, false)
        RxJavaPlugins.reset()
        for (type in listOf(LifecycleManager::class.java, AnalyticsManager::class.java, AdManager::class.java,
                ConsentManager::class.java, BillingManager::class.java)) {
            // With the static instance gone, the next getInstance builds a new one.
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // FileProvider caches its roots, which lie in each test's own folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        for (lazy in listOf(InstanceIdProvider, DatabaseHolder, BundleRepository,
                PresetRepository, BillingRepository, SessionMilestones, RecentPresetScheduler, AlarmScheduler,
                MediaRepository, AppActions, FilterRepository)) {
            emptied(lazy)
        }
    }

    /** Empties a lazy holder and gives it back the creator it had before its first use. */
    private fun emptied(lazy: Any) {
        // Anything not an ArgLazy is read as a BiArgLazy, so every listed holder must be one of
        // the two.
        val type = if (lazy is ArgLazy<*, *>) ArgLazy::class.java else BiArgLazy::class.java
        val initializer = type.getDeclaredField("initializer").apply { isAccessible = true }
        // A used holder has dropped its creator. putIfAbsent keeps the first one seen, from before
        // any use.
        initializer.get(lazy)?.let { creators.putIfAbsent(lazy, it) }
        // value is cleared only after the creator is read, so the holder builds again on next
        // access.
        type.getDeclaredField("value").apply { isAccessible = true }.set(lazy, null)
        // A holder first seen already used has no kept creator and stays without one.
        initializer.set(lazy, creators[lazy])
    }

    private companion object {
        /** Each holder's creator, kept from before the first application: a used holder drops it. */
        val creators = HashMap<Any, Any>()
    }
}
