package app.remoteconfig

import android.app.Application
import com.google.android.gms.tasks.j
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.syvania.core.log.AppLogger
import com.syvania.core.utils.ArgLazy
import e.b.m0.b_2
import e.b.x
import e.b.y

/**
 * Single instance per process; the constructor runs settings, defaults and fetch in that order.
 */
open class RemoteConfig private constructor(application: Application) {
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    val initialized: b_2 = b_2.E()

    init {
        setConfigSettings()
        // Defaults come from the bundled XML before fetching, so reads before the fetch ends
        // return those values.
        setDefaults()
        fetchConfig()
    }

    private fun setConfigSettings() {
        val settings = FirebaseRemoteConfigSettings.Builder()
            .build()

        remoteConfig.q(settings)
    }

    private fun setDefaults() {
        remoteConfig.r(R.xml.remote_config_defaults)
    }

    private fun fetchConfig() {
        remoteConfig.d()
            .c(::onFetchComplete)
    }

    private fun onFetchComplete(task: j<Void>) {
        AppLogger.verboseFormat("WEB", "Firebase Config fetch %s", if (task.r()) "succeeded" else "failed")
        // Logs every key with its value at debug level after each fetch.
        AppLogger.debug("WEB", "Firebase config: " + remoteConfig.e().entries.joinToString { "${it.key}:${it.value.a()}" })

        // Signals on success and on failure alike, so waiting on it means the fetch ended, not
        // that it worked.
        initializedSignal.onComplete()
    }

    protected val initializedSignal: b_2
        get() = initialized

    private fun emitString(key: String, emitter: y<String>) {
        val value = remoteConfig.i(key)
        emitter.a(value)
    }

    private fun emitLong(key: String, emitter: y<Long>) {
        val value = remoteConfig.h(key)
        emitter.a(value)
    }

    /**
     * Reads the value at subscription time; subscribing before the signal completes can give a
     * default.
     */
    fun getString(key: String) =
        x.i<String> { emitString(key, it) }

    fun getLong(key: String) =
        x.i<Long> { emitLong(key, it) }

    /**
     * Replaces the XML defaults set at construction with the given map.
     */
    fun setDefaults(defaults: Map<String, Any>) {
        remoteConfig.s(defaults)
    }

    // Lazily creates the single instance from the application
    companion object : ArgLazy<RemoteConfig, Application>(::RemoteConfig) {
        /**
         * Calls after the first return the instance built with the first application.
         */
        override fun getOrCreate(arg: Application) = super.getOrCreate(arg)

        override fun getInstance() = super.getInstance()
    }
}
