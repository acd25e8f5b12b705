/*
 * Holds an activity weakly so it can key a map without keeping the activity alive. Equality and
 * hash use the hash code captured at construction, so lookups still work after collection.
 */
package com.syvania.core.lifecycle.activity

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityRef(activity: Activity)
{
    private val activityRef = WeakReference(activity)
    private val activityHash = activity.hashCode()

    fun getActivity(): Activity? = activityRef.get()

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActivityRef

        return activityHash == other.activityHash
    }

    override fun hashCode(): Int
    {
        return activityHash
    }

    override fun toString(): String
    {
        return getActivity()?.javaClass?.simpleName ?: ""
    }
}
