/*
 * Listens to every activity lifecycle callback of the application and republishes them as three
 * RxJava streams: each raw event, the app moving between foreground and background, and the
 * currently resumed activity. Each callback goes through dispatchState. It first updates a
 * per-activity state map and the started and resumed counters through the mark methods. It then
 * emits the event and scans the map again for a resumed activity. Foreground changes come only
 * from markStarted and markStopped, based on how many activities are started. The fields have no
 * synchronization and are changed only from the lifecycle callbacks.
 */
package com.syvania.core.lifecycle.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.syvania.core.log.AppLogger
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

/**
 * The 10x codes mark the steps into view and the 20x codes the steps out of it; the same codes key
 * the state map, fill the emitted events and select the log label.
 */
private const val STATE_CREATED = 101
private const val STATE_STARTED = 102
private const val STATE_RESUMED = 103
private const val STATE_PAUSED = 201
private const val STATE_STOPPED = 202
private const val STATE_SAVE_INSTANCE_STATE = 203
private const val STATE_DESTROYED = 204

/**
 * Tracks activity lifecycle events and determines if app in foreground.
 */
internal class ActivityLifecycleTracker(
    application: Application
) : Application.ActivityLifecycleCallbacks
{
    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////

    private val stateSubject = BehaviorSubject.create<ActivityEvent>()
    // Behavior subjects replay the latest value to each new subscriber, so a late subscriber still
    // learns the current foreground state and resumed activity.
    private val foregroundSubject = BehaviorSubject.create<Int>()
    private val activitySubject = BehaviorSubject.create<Activity>()

    val foregroundEvents: Observable<Int> get() = foregroundSubject
    val stateEvents: Observable<ActivityEvent> get() = stateSubject
    val activityEvents: Observable<Activity> get() = activitySubject

    // Activity lifecycle counters
    private var startedCount = 0
    private var resumedCount = 0

    // App state
    private var inForeground = false
    private var lastState = 0

    // Last known state of each activity, keyed by activity reference
    private val activityStates: MutableMap<ActivityRef, Int> = HashMap()

    private var currentActivityRef: WeakReference<Activity?> = WeakReference(null)

    init {
        // Registering in init means the tracker sees only callbacks that happen after it is
        // constructed; activities already running are in neither the map nor the counters.
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun markCreated(activity: Activity)
    {
        // ActivityRef equality is by the activity's hash code, so a fresh ActivityRef for the same
        // activity overwrites or removes the same map entry.
        activityStates[ActivityRef(activity)] = STATE_CREATED
    }

    private fun markDestroyed(activity: Activity)
    {
        activityStates.remove(ActivityRef(activity))
    }

    private fun dispatchState(
        activity: Activity,
        state: Int
    )
    {
        if (stateSubject.hasComplete()) {
            return
        }

        AppLogger.verboseFormat(
            "LIFECYCLE",
            "Activity %s: %s",
            activity.javaClass.simpleName,
            stateName(state)
        )

        // STATE_SAVE_INSTANCE_STATE has no branch here, so it is logged and emitted but leaves the
        // map and counters unchanged.
        when (state) {
            STATE_CREATED -> markCreated(activity)
            STATE_STARTED -> markStarted(activity)
            STATE_RESUMED -> markResumed(activity)
            STATE_PAUSED -> markPaused(activity)
            STATE_STOPPED -> markStopped(activity)
            STATE_DESTROYED -> markDestroyed(activity)
        }

        // Dispatch ActivityEvent
        stateSubject.onNext(ActivityEvent(activity, state))

        // Get first RESUMED activity
        val foregroundActivity = activityStates
            .filterValues { it == STATE_RESUMED }
            .keys
            .map { it.getActivity() }
            .firstOrNull()
        // HashMap order is unspecified, so with several resumed activities any one may be picked.
        // When that entry's activity has been collected the value is null and nothing is emitted.
        // The same activity is emitted again after every event while it stays resumed.
        if (foregroundActivity != null) {
            activitySubject.onNext(foregroundActivity)
        }
    }

    fun markPaused(activity: Activity)
    {
        --resumedCount
        activityStates[ActivityRef(activity)] = STATE_PAUSED
        if (startedCount < 0) startedCount = 0

        if (currentActivityRef.get() == activity) {
            currentActivityRef.clear()
        }
    }

    fun markResumed(activity: Activity)
    {
        ++resumedCount
        currentActivityRef = WeakReference(activity)

        activityStates[ActivityRef(activity)] = STATE_RESUMED
    }

    fun markStarted(activity: Activity)
    {
        ++startedCount
        activityStates[ActivityRef(activity)] = STATE_STARTED

        currentActivityRef = WeakReference(activity)

        // Only the move from zero started activities emits. Example: A starts (count 1, foreground
        // emitted), B starts (2, nothing), A stops (1, nothing), B stops (0, background emitted).
        if (startedCount > 0 && inForeground.not()) {
            AppLogger.verbose("LIFECYCLE", "App in foreground")
            inForeground = true

            lastState = STATE_PAUSED
            foregroundSubject.onNext(lastState)
        }
    }

    fun markStopped(activity: Activity)
    {
        --startedCount
        activityStates[ActivityRef(activity)] = STATE_STOPPED

        // Clamps to zero so that a stop with no matching start seen by this tracker, such as an
        // activity started before registration, cannot push the count negative.
        if (startedCount < 0) startedCount = 0

        if (startedCount <= 0 && inForeground) {
            AppLogger.verbose("LIFECYCLE", "App in background")
            inForeground = false

            lastState = STATE_STOPPED
            foregroundSubject.onNext(lastState)
        }
    }

    private fun stateName(state: Int): String
    {
        return when (state) {
            STATE_CREATED -> "CREATED"
            STATE_STARTED -> "STARTED"
            STATE_RESUMED -> "RESUMED"
            STATE_PAUSED -> "PAUSED"
            STATE_SAVE_INSTANCE_STATE -> "SAVED_INSTANCE_STATE"
            STATE_STOPPED -> "STOPPED"
            STATE_DESTROYED -> "DESTROYED"
            else -> "UNKNOWN"
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActivityLifecycleCallbacks
    ///////////////////////////////////////////////////////////////////////////

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    )
    {
        dispatchState(activity, STATE_CREATED)
    }

    override fun onActivityDestroyed(activity: Activity)
    {
        dispatchState(activity, STATE_DESTROYED)
    }

    override fun onActivityPaused(activity: Activity)
    {
        dispatchState(activity, STATE_PAUSED)
    }

    override fun onActivityResumed(activity: Activity)
    {
        dispatchState(activity, STATE_RESUMED)
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    )
    {
        dispatchState(activity, STATE_SAVE_INSTANCE_STATE)
    }

    override fun onActivityStarted(activity: Activity)
    {
        dispatchState(activity, STATE_STARTED)
    }

    override fun onActivityStopped(activity: Activity)
    {
        dispatchState(activity, STATE_STOPPED)
    }
}
