/*
 * Tests SharedPreferences wrappers: a small BasePreferences subclass with a stream of one string,
 * SessionPreferences for the session counter and times, and UpdatePreferences through the
 * UpdateStorage interface. Each check either reads the raw file with getSharedPreferences under
 * the expected name and key, or builds a fresh wrapper. This shows that each value lives in the
 * file and not only in the wrapper object.
 */
package com.syvania.core.storage

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syvania.core.lifecycle.app.SessionPreferences
import com.syvania.core.promo.update.UpdateStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BasePreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Exposes BasePreferences' helpers with a default for each key; every key lives in the file
     * named "store".
     */
    private class Store(context: Context) : BasePreferences(context, "store") {
        fun name() = observeString("name", "nobody")
        fun rename(name: String) = setString("name", name)
        fun count(value: Int) = setInt("count", value)
        fun count() = getInt("count", -1)
        fun flag(value: Boolean) = setBoolean("flag", value)
        fun flag() = getBoolean("flag", false)
        fun stamp(value: Long) = setLong("stamp", value)
        fun stamp() = getLong("stamp", 0L)
    }

    @Test
    fun writesGoToTheNamedFileAndNamesAreObserved() {
        val store = Store(context)
        // Subscribed before any write, so the first value is the default "nobody" and the rename
        // adds "Ann".
        val names = store.name().test()
        store.rename("Ann")
        store.count(3)
        store.flag(true)
        store.stamp(42L)
        assertEquals(listOf("nobody", "Ann"), names.values())
        assertEquals(3, store.count())
        assertTrue(store.flag())
        assertEquals(42L, store.stamp())
        // the same file, read without the wrapper
        val file = context.getSharedPreferences("store", Context.MODE_PRIVATE)
        assertEquals("Ann", file.getString("name", null))
        // A new wrapper on the same file sees the count, so it is not held per instance.
        assertEquals(3, Store(context).count())
    }

    @Test
    fun sessionCounterAndTimesAreCommittedAtOnce() {
        val sessions = SessionPreferences(context)
        // A fresh file starts at 0, and each increment returns the new count.
        assertEquals(0, sessions.sessionCounter)
        assertEquals(1, sessions.incrementSessionCounter())
        assertEquals(2, sessions.incrementSessionCounter())
        // setLastSessionStart returns the value it stored.
        assertEquals(1234L, sessions.setLastSessionStart(1234L))
        sessions.totalSessionDuration = 5000L
        val file = context.getSharedPreferences("LifecyclePreferences", Context.MODE_PRIVATE)
        // Stored in the file "LifecyclePreferences" under the pref_ keys.
        assertEquals(2, file.getInt("pref_app_session_counter", 0))
        assertEquals(1234L, file.getLong("pref_last_app_session_start", 0L))
        assertEquals(5000L, SessionPreferences(context).totalSessionDuration)
    }

    @Test
    fun updateStateIsKeptUnderItsKeys() {
        val update: UpdateStorage = UpdatePreferences(context)
        // Both flags default to false and the shown session to 0.
        assertFalse(update.isUpdateAvailable || update.isMandatory)
        assertEquals(0, update.shownSession)
        update.isUpdateAvailable = true
        update.isMandatory = true
        update.shownSession = 7
        // UpdatePreferences writes to the file named io.meltelor.CORE_PREFERENCES.
        val file = context.getSharedPreferences("io.meltelor.CORE_PREFERENCES", Context.MODE_PRIVATE)
        assertTrue(file.getBoolean("update_available", false) && file.getBoolean("update_mandatory", false))
        assertEquals(7, UpdatePreferences(context).shownSession)
    }
}
