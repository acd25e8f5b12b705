/*
 * Wraps Firebase Remote Config in one lazily created instance and hands out its values as RxJava
 * Singles. Construction applies settings, registers the XML defaults and starts a single fetch.
 * The fetch completion listener logs the outcome and every value, then completes initialized
 * whether the fetch succeeded or failed. The getters read from the client only when subscribed, so
 * a read made before initialized completes sees whatever the client holds at that moment.
 */
package app.remoteconfig

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.syvania.core.log.AppLogger
import com.syvania.core.utils.ArgLazy
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.subjects.CompletableSubject

open class RemoteConfig private constructor(application: Application) {
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Completes at most once, when the first fetch ends, and never errors here. Being a
     * CompletableSubject, it replays that completion to subscribers who arrive later.
     */
    val initialized: CompletableSubject = CompletableSubject.create()

    /**
     * The settings and defaults calls each return a task that is not awaited, so the fetch can
     * start before either has finished.
     */
    init {
        setConfigSettings()
        setDefaults()
        fetchConfig()
    }

    private fun setConfigSettings() {
        // The builder sets nothing, so every setting keeps the library's default.
        val settings = FirebaseRemoteConfigSettings.Builder()
            .build()

        remoteConfig.setConfigSettingsAsync(settings)
    }

    private fun setDefaults() {
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    private fun fetchConfig() {
        remoteConfig.fetch()
            .addOnCompleteListener(::onFetchComplete)
    }

    /**
     * A failed fetch is only logged, so initialized completes in both cases.
     */
    private fun onFetchComplete(task: Task<Void>) {
        AppLogger.verboseFormat("WEB", "Firebase Config fetch %s", if (task.isSuccessful) "succeeded" else "failed")
        AppLogger.debug("WEB", "Firebase config: " + remoteConfig.all.entries.joinToString { "${it.key}:${it.value.asString()}" })

        initialized.onComplete()
    }

    private fun emitString(key: String, emitter: SingleEmitter<String>) {
        emitter.onSuccess(remoteConfig.getString(key))
    }

    private fun emitLong(key: String, emitter: SingleEmitter<Long>) {
        emitter.onSuccess(remoteConfig.getLong(key))
    }

    /**
     * Nothing is read until subscription, and each new subscription reads the current value again.
     */
    fun getString(key: String) =
        Single.create<String> { emitString(key, it) }

    fun getLong(key: String) =
        Single.create<Long> { emitLong(key, it) }

    /**
     * Merges the given map into the defaults, beside the XML defaults set at construction.
     */
    fun setDefaults(defaults: Map<String, Any>) {
        remoteConfig.setDefaultsAsync(defaults)
    }

    // Lazily creates the single instance from the application
    companion object : ArgLazy<RemoteConfig, Application>(::RemoteConfig) {
        /**
         * Both overrides only delegate to ArgLazy.
         */
        override fun getOrCreate(arg: Application) = super.getOrCreate(arg)

        override fun getInstance() = super.getInstance()
    }
}
