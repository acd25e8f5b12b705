package io.meltelor.spectr.startup

import android.app.Application
import io.meltelor.spectr.schedule.RecentPresetScheduler

/**
 * Starts what the app has and nothing else starts: the recent-preset reminders, which push
 * messages reschedule through the same scheduler.
 */
object AppInitializer {
    fun init(application: Application) {
        // The returned scheduler is not kept; creating it here is what starts the reminders.
        RecentPresetScheduler.getOrCreate(application)
    }
}
