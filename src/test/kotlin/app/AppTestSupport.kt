package app

import android.app.Application
import android.os.Looper
import app.ads.AdManager
import app.ads.consent.ConsentManager
import app.analytics.AnalyticsManager
import app.remoteconfig.RemoteConfig
import com.syvania.core.lifecycle.LifecycleManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Robolectric keeps static fields from test to test: the process-wide managers are started again
 * on each test's application, as the app starts them.
 */
fun startOn(app: Application) {
    for (type in listOf(LifecycleManager::class.java, AnalyticsManager::class.java,
            AdManager::class.java, ConsentManager::class.java)) {
        // Clears each static instance so the init calls below build new ones bound to this test's
        // application.
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    LifecycleManager.init(app)
    AnalyticsManager.init(app)
    RemoteConfig.getOrCreate(app)
}

/**
 * Runs the main looper's tasks due within duration; ZERO runs only those already due.
 */
fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** How many log lines hold [text]. */
fun logged(text: String) = ShadowLog.getLogs().count { it.msg.contains(text) }
