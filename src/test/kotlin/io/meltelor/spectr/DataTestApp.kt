package io.meltelor.spectr

import android.app.Application
import androidx.core.content.FileProvider
import io.reactivex.subjects.BehaviorSubject

/** The application of the data tests: an AppState whose plan a test sets. */
class DataTestApp : Application(), AppState {
    override var plan = "free"
    override val isLimitedTimeOffer = false
    /**
     * Any plan other than "free" counts as ready. The ready subject does not follow plan: tests
     * push to it themselves.
     */
    override val isReady get() = plan != "free"
    override val instanceId = "test-instance"
    val ready: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    override fun readyStream() = ready

    init {
        // Robolectric keeps statics from test to test, and FileProvider caches its roots, which are
        // in each test's own folders: forget them before this test's provider starts
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}
