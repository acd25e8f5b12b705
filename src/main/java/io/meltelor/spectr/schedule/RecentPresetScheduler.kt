/*
 * Decides when the daily local notification alarm should fire and arms it through AlarmScheduler.
 * Constructing the scheduler fetches remote config and reads the second-day flag, which drives
 * onEnabledChanged. The first enabled run schedules the next occurrence of the default Time and
 * marks the schedule as done in preferences. Other runs go through rescheduleNext, which derives a
 * time from the last saved alarm. scheduleAt checks the local-notification flag, picks an
 * unnotified recent preset from the repository and arms the alarm with its id and name.
 */
package io.meltelor.spectr.schedule

import android.app.Application
import com.syvania.core.utils.ArgLazy
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import io.meltelor.spectr.prefs.AppPreferences
import java.util.Calendar

class RecentPresetScheduler(application: Application) {
    private val preferences = AppPreferences(application)
    private val presetRepository: PresetRepository = PresetRepository.create()
    private val alarmScheduler = AlarmScheduler(application)

    companion object : ArgLazy<RecentPresetScheduler, Application>({ RecentPresetScheduler(it) })

    init {
        RemoteConfig.fetchConfig()
                .andThen(RemoteConfig.secondDayNotificationEnabled())
                .doOnSuccess { enabled -> onEnabledChanged(enabled) }
                .subscribe()
    }

    /**
     * The else branch runs both when the flag is false and when an alarm was already scheduled
     * once. Either way it defers to rescheduleNext.
     */
    private fun onEnabledChanged(enabled: Boolean) {
        if (enabled && !preferences.isScheduled()) {
            scheduleAt(Time().nextOccurrence())
            preferences.setScheduled(true)
        } else {
            rescheduleNext()
        }
    }

    /**
     * The result is 0 when nothing should be scheduled. For example, if the last alarm is over a
     * day old (last Sunday 18:49, now Tuesday 10:00), todayAt returns Tuesday 18:49:01.
     */
    private fun nextNotificationTime(): Long {
        val lastAlarmTime = preferences.lastAlarmTime()
        val currentTime = System.currentTimeMillis()
        val oneDay: Long = 24 * 3600 * 1000L

        return when {
            lastAlarmTime == 0L ->             // no alarm scheduled
                Time().nextOccurrence().timeInMillis
            lastAlarmTime < currentTime - oneDay -> // alarm time missed a day
                Time().todayAt().timeInMillis   // next configured time from now
            lastAlarmTime >= currentTime - oneDay && // alarm happened
            lastAlarmTime < currentTime    -> {      // within the last day
                Time().nextOccurrence().timeInMillis // should happen tomorrow
            }
            lastAlarmTime >= currentTime -> {        // alarm scheduled for the future
                0L                                   // do nothing
            }
            else -> 0L
        }
    }

    /**
     * When the flag is false, filter ends the chain empty and no alarm is set. The calendar is
     * captured and used only once a preset's metadata arrives.
     */
    private fun scheduleAt(calendar: Calendar) {
        RemoteConfig.localNotificationEnabled()
                .filter(this::isEnabled)
                .flatMap(this::fetchPresets)
                .doOnSuccess { meta -> scheduleBundleAlarm(calendar, meta) }
                .subscribe()
    }

    private fun isEnabled(enabled: Boolean): Boolean {
        return enabled
    }

    /**
     * The Boolean from the filtered flag is not used and only lets this method fit flatMap.
     */
    private fun fetchPresets(ignore: Boolean) = presetRepository.observeUnnotifiedRecentMeta()

    private fun scheduleBundleAlarm(calendar: Calendar, meta: PresetMeta) {
        SpectrLog.info("Scheduling new local recent")
        alarmScheduler.scheduleRecentLocal(meta.bundleId, meta.name, calendar.timeInMillis)
    }

    /**
     * Does nothing when nextNotificationTime returns 0, which happens when the saved alarm time
     * still lies in the future.
     */
    fun rescheduleNext() {
        val nextTime = nextNotificationTime()
        if (nextTime > 0L) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = nextTime
            scheduleAt(calendar)
        }
    }
}
