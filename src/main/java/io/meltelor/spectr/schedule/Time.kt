/*
 * Holds a time of day, 18:49 by default, and turns it into a Calendar for the next time it falls
 * due. todayAt sets the hour, the minute and second 1 on the current date. At 20:00 it moves the
 * result to tomorrow at 18:49:01. It leaves milliseconds as they were.
 */
package io.meltelor.spectr.schedule

import com.syvania.core.addDays
import com.syvania.core.isSameDay
import java.util.Calendar

data class Time(val hours: Int = 18, val minutes: Int = 49) {

    fun nextOccurrence(): Calendar {
        val todayAtTime = todayAt()
        return if (todayAtTime.isSameDay()) {
            todayAtTime.addDays()
        } else todayAtTime
    }

    fun todayAt(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hours)
        calendar.set(Calendar.MINUTE, minutes)
        calendar.set(Calendar.SECOND, 1)
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        return calendar
    }
}
