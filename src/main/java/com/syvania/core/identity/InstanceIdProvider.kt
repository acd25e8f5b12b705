package com.syvania.core.identity

import android.app.Application
import com.google.firebase.iid.FirebaseInstanceId
import com.syvania.core.log.AppLogger
import com.syvania.core.network.RetryWithDelay
import com.syvania.core.utils.ArgLazy
import e.b.d0.b.AndroidSchedulers
import e.b.l0.a
import e.b.x
import e.b.y

/**
 * One per process, created from an Application and fetched after that with getInstance().
 */
class InstanceIdProvider private constructor(application: Application){

    // region - Collaborators
    private val instanceIdSingle: x<String>
    // endregion

    // region - Initialization
    init {
        // The fetch runs once with retries; cache() shares its result with all subscribers and the
        // immediate subscribe starts it at creation.
        instanceIdSingle = x.create<String> { emitter -> fetchInstanceId(emitter) }
            .L(a.c())
            .H(RetryLogger())
            .o { logFetchError(it) }
            .cache().apply {
                I()
            }
    }
    // endregion

    fun observeInstanceId(): x<String> = instanceIdSingle.observeOn(AndroidSchedulers.mainThread())

    internal class RetryLogger : RetryWithDelay() {
        // Logs each retry wait; the retry schedule itself comes from RetryWithDelay.
        override fun waitFor(seconds: Int) = AppLogger.debug("Identify", "FirebaseInstanceId will retry in $seconds(s)")
    }

    companion object : ArgLazy<InstanceIdProvider, Application>(::InstanceIdProvider) {

        @JvmStatic
        fun getInstance(application: Application): InstanceIdProvider = createInstance(application)
        /**
         * Expects getInstance(application) to have run earlier.
         */
        fun getInstance(): InstanceIdProvider = requireValue()

        /**
         * Both success and failure go to the emitter, so the chain's retry sees the error.
         */
        private fun fetchInstanceId(emitter: y<String>) {
            val instanceId: String

            try {
                instanceId = FirebaseInstanceId.getInstance().id
                emitter.a(instanceId)

                AppLogger.verbose("Identification", "FirebaseInstanceId: $instanceId")
            } catch (exception: Exception) {
                emitter.onError(exception)
            }
        }

        private fun logFetchError(error: Throwable) = AppLogger.error("Identify", "Error on FirebaseInstanceId fetch $error")
    }
}
