package io.meltelor.spectr.prefs

import android.content.Context
import androidx.core.content.edit
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.meltelor.spectr.billing.PlanPreferences
import io.reactivex.Observable

/**
 * The app's one preferences file (plan store, alarm store, recent counter, onboarding and
 * subscription flags, app version); every instance reads and writes the same file, and the
 * observe methods emit the stored value first, then each change.
 */
class AppPreferences(context: Context) : PlanPreferences {

    /**
     * This name is the store on disk. Renaming it starts every user from empty preferences.
     */
    private val prefs = context.getSharedPreferences("spectr.app_preferences", Context.MODE_PRIVATE)
    private val store = RxSharedPreferences.create(prefs)

    /** "free" until a purchase sync stores a paid plan. */
    override var plan: String
        get() = prefs.getString(KEY_PLAN, "free")!!
        set(value) = prefs.edit { putString(KEY_PLAN, value) }

    /**
     * 0 when no expiry has been stored.
     */
    override var expiry: Long
        get() = prefs.getLong(KEY_EXPIRY, 0L)
        set(value) = prefs.edit { putLong(KEY_EXPIRY, value) }

    /**
     * Copied with toSet because the set SharedPreferences returns must not be modified.
     */
    override var ownedSkus: Set<String>
        get() = prefs.getStringSet(KEY_OWNED_SKUS, emptySet())!!.toSet()
        set(value) = prefs.edit { putStringSet(KEY_OWNED_SKUS, value) }

    /**
     * distinctUntilChanged keeps subscribers from seeing the same plan twice in a row.
     */
    override fun observePlan(): Observable<String> = store.getString(KEY_PLAN, "free").asObservable().distinctUntilChanged()

    /**
     * 0 when no version has been stored yet.
     */
    var version: Int
        get() = prefs.getInt(KEY_VERSION, 0)
        set(value) = prefs.edit { putInt(KEY_VERSION, value) }

    fun saveAlarmTime(time: Long) = prefs.edit { putLong(KEY_ALARM_TIME, time) }

    fun lastAlarmTime(): Long = prefs.getLong(KEY_ALARM_TIME, 0L)

    fun isScheduled(): Boolean = prefs.getBoolean(KEY_SCHEDULED, false)

    fun setScheduled(scheduled: Boolean) = prefs.edit { putBoolean(KEY_SCHEDULED, scheduled) }

    /** Counts the recent presets the user has taken. */
    fun registerRecentDownload() = prefs.edit { putInt(KEY_RECENT_COUNT, prefs.getInt(KEY_RECENT_COUNT, 0) + 1) }

    fun observeRecentCount(): Observable<Int> = store.getInteger(KEY_RECENT_COUNT, 0).asObservable()

    fun isOnBoardingShown(): Boolean = prefs.getBoolean(KEY_ONBOARDING_SHOWN, false)

    fun setOnBoardingShown(shown: Boolean) = prefs.edit { putBoolean(KEY_ONBOARDING_SHOWN, shown) }

    fun setOnBoardingSkipped(skipped: Boolean) = prefs.edit { putBoolean(KEY_ONBOARDING_SKIPPED, skipped) }

    fun setSubscriptionShown(shown: Boolean) = prefs.edit { putBoolean(KEY_SUBSCRIPTION_SHOWN, shown) }

    /** The limited-time offer is open once the subscription screen has been shown. */
    fun observeLimitedOffer(): Observable<Boolean> = store.getBoolean(KEY_SUBSCRIPTION_SHOWN, false).asObservable()

    companion object {
        // These strings are the keys on disk; changing one loses the value stored under the old
        // key.
        private const val KEY_PLAN = "plan"
        private const val KEY_EXPIRY = "plan_expiry"
        private const val KEY_OWNED_SKUS = "owned_skus"
        private const val KEY_VERSION = "version"
        private const val KEY_ALARM_TIME = "last_alarm_time"
        private const val KEY_SCHEDULED = "recent_scheduled"
        private const val KEY_RECENT_COUNT = "recent_download_count"
        private const val KEY_ONBOARDING_SHOWN = "onboarding_shown"
        private const val KEY_ONBOARDING_SKIPPED = "onboarding_skipped"
        private const val KEY_SUBSCRIPTION_SHOWN = "subscription_shown"
    }
}
