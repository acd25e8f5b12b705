/*
 * Fetches the Firebase instance id once, off the main thread, and shares that one result with
 * every caller. Construction builds a Single that runs fetchInstanceId on the io scheduler,
 * retries under RetryLogger, logs a final error and caches the outcome. observeInstanceId hands
 * the cached result out on the main thread.
 */
package com.syvania.core.identity

import android.app.Application
import com.google.firebase.iid.FirebaseInstanceId
import com.syvania.core.log.AppLogger
import com.syvania.core.network.RetryWithDelay
import com.syvania.core.utils.ArgLazy
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InstanceIdProvider private constructor(application: Application){

    // region - Collaborators
    private val instanceIdSingle: Single<String>
    // endregion

    // region - Initialization
    init {
        instanceIdSingle = Single.create<String> { emitter -> fetchInstanceId(emitter) }
            .subscribeOn(Schedulers.io())
            .retryWhen(RetryLogger())
            .doOnError { logFetchError(it) }
            .cache().apply {
                // This subscribe starts the fetch at construction. Later subscribers join the same
                // run and receive its replayed value or error.
                subscribe()
            }
    }
    // endregion

    fun observeInstanceId(): Single<String> = instanceIdSingle.observeOn(AndroidSchedulers.mainThread())

    internal class RetryLogger : RetryWithDelay() {
        // Only the retry log message is set here; the retry timing comes from RetryWithDelay.
        override fun waitFor(seconds: Int) = AppLogger.debug("Identify", "FirebaseInstanceId will retry in $seconds(s)")
    }

    companion object : ArgLazy<InstanceIdProvider, Application>(::InstanceIdProvider) {

        @JvmStatic
        fun getInstance(application: Application): InstanceIdProvider = createInstance(application)
        /**
         * This form goes through requireValue; only the Application form calls createInstance.
         */
        override fun getInstance(): InstanceIdProvider = requireValue()

        private fun fetchInstanceId(emitter: SingleEmitter<String>) {
            val instanceId: String

            try {
                instanceId = FirebaseInstanceId.getInstance().id
                // The id is emitted before it is logged. An exception from the id read becomes
                // onError, which feeds retryWhen.
                emitter.onSuccess(instanceId)

                AppLogger.verbose("Identification", "FirebaseInstanceId: $instanceId")
            } catch (exception: Exception) {
                emitter.onError(exception)
            }
        }

        private fun logFetchError(error: Throwable) = AppLogger.error("Identify", "Error on FirebaseInstanceId fetch $error")
    }
}
