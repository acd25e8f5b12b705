/*
 * Logs a milestone analytics event for every usage threshold that the current totals have reached.
 * Both subscriptions start in init, so building the instance is what starts tracking. Each
 * foreground emission reads the session count and the total session duration from the lifecycle
 * registry and checks both against fixed thresholds. Each emission of the stored recent count is
 * checked the same way. All thresholds are rechecked on every emission, so the lower milestones
 * are passed to the tracker again each time, always with the ONE_TIME type.
 */
package io.meltelor.spectr.analytics

import android.app.Application
import app.analytics.EventBuilder
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.utils.ArgLazy
import io.meltelor.spectr.prefs.AppPreferences
import java.util.concurrent.TimeUnit

class SessionMilestones(private val application: Application) {
    companion object : ArgLazy<SessionMilestones, Application>(::SessionMilestones)

    private val counter = AppPreferences(application)
    private val lifecycleManager = LifecycleManager.getInstance()

    init {
        lifecycleManager.foregroundEvents
                .doOnNext {
                    val sessions = lifecycleManager.registry.sessionCounter
                    // The registry total is in milliseconds. For example, 330000 ms becomes 330 s,
                    // which passes the 2- and 5-minute checks but not the 10-minute check.
                    val timeSecs = TimeUnit.MILLISECONDS.toSeconds(lifecycleManager.registry.totalSessionDuration)

                    if (timeSecs >= 120) logTimeMinutes(2)
                    if (timeSecs >= 300) logTimeMinutes(5)
                    if (timeSecs >= 600) logTimeMinutes(10)
                    if (timeSecs >= 3600) logTimeMinutes(60)

                    if (sessions >= 2) logSessionCount(2)
                    if (sessions >= 3) logSessionCount(3)
                    if (sessions >= 8) logSessionCount(8)
                    if (sessions >= 30) logSessionCount(30)
                    if (sessions >= 50) logSessionCount(50)

                }
                .subscribe()

        /**
         * The recent count comes from AppPreferences. Every threshold from 1 up to the emitted
         * count is logged, so a count of 10 logs 1, 3, 5 and 10.
         */
        counter
                .observeRecentCount()
                .doOnNext { count ->
                    if (count >= 1) logRecentCount(1)
                    if (count >= 3) logRecentCount(3)
                    if (count >= 5) logRecentCount(5)
                    if (count >= 10) logRecentCount(10)
                    if (count >= 20) logRecentCount(20)
                    if (count >= 50) logRecentCount(50)
                }
                .subscribe()
    }

    private fun logEvent(name:String) {
        EventBuilder.builder()
                .name(name)
                .type(EventBuilder.ONE_TIME)
                .build()
                .track()
    }

    private fun logRecentCount(count: Int) {
        logEvent("app_recent_$count")
    }

    private fun logSessionCount(count: Int) {
        logEvent("app_session_$count")
    }

    private fun logTimeMinutes(minutes: Int) {
        // Builds names such as app_time_5m.
        logEvent("app_time_" + minutes + "m")
    }
}
