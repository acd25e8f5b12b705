/*
 * Base Application that publishes readiness and an instance id. On creation it stores itself as
 * the static instance, installs a global RxJava error handler that reports to Crashlytics, and
 * starts the instance-id lookup. Only then does it call the subclass's onAppInit, so subclass code
 * can already use the static instance.
 */
package com.syvania.core

import androidx.multidex.MultiDexApplication
import com.syvania.core.identity.InstanceIdProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.BehaviorSubject

abstract class BaseApplication : MultiDexApplication(), AppStateSource {

    companion object {
        lateinit var instance: BaseApplication
    }

    override var isReady: Boolean = false
    /**
     * A BehaviorSubject replays its latest value to each new readyStream subscriber, and emits
     * nothing until a subclass pushes a value.
     */
    protected val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Stays empty until the instance-id Single succeeds, which is delivered on the main thread.
     */
    override var instanceId: String = ""

    override fun readyStream(): Observable<Boolean> = readySubject

    abstract fun onAppInit()

    private fun setupRxHandlers() {
        RxJavaPlugins.setErrorHandler { e ->
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().log("RxHandledException")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // After lockdown, later RxJavaPlugins changes throw, so the handler above stays fixed.
        RxJavaPlugins.lockdown()

        InstanceIdProvider.getInstance().observeInstanceId().doOnSuccess {
            instanceId = it
            FirebaseCrashlytics.getInstance().setUserId(it)
        }.subscribe()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        setupRxHandlers()
        onAppInit()
    }
}
