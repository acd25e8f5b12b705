/*
 * isSameDay compares the receiver with the current time by year and day of year. addDays changes
 * the receiver in place and returns it.
 */
package com.syvania.core

import java.util.Calendar

fun Calendar.isSameDay(): Boolean {
    val now = Calendar.getInstance()
    return get(Calendar.YEAR) == now.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.addDays(days: Int = 1): Calendar {
    this.add(Calendar.DAY_OF_YEAR, days)
    return this
}
