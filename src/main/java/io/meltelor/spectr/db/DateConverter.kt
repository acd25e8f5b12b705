/*
 * Converts Calendar fields to and from day.month.year text for Room storage.
 */
package io.meltelor.spectr.db

import androidx.room.TypeConverter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateConverter {
    @TypeConverter
    fun toCalendar(data: String): Calendar {
        val cal = Calendar.getInstance()
        cal.time = SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(data) ?: Date()
        return cal
    }

    /**
     * The time of day is lost: a Calendar at 15:30 on 5 March 2021 is stored as 05.03.2021 and
     * reads back at midnight.
     */
    @TypeConverter
    fun fromCalendar(calendar: Calendar): String = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(calendar.time)
}
