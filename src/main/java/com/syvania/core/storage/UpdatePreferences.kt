package com.syvania.core.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import c.a.a.a.g_2
import com.syvania.core.promo.update.UpdateStorage

/**
 * Stores update state in one private preferences file, with each setter writing a single key.
 */
class UpdatePreferences(context: Context): UpdateStorage {

    private val prefs = context.getSharedPreferences("io.meltelor.CORE_PREFERENCES", Context.MODE_PRIVATE)
    private val preferenceStore = g_2.a(prefs)

    override fun setShownSession(sessionId: Int) {
        // Each edit applies asynchronously, so three setters in a row mean three separate writes.
        prefs.edit {
            putInt(KEY_UPDATE_LAST_SHOW_SESSION, sessionId)
        }
    }

    override fun setUpdateAvailable(available: Boolean) {
        prefs.edit {
            putBoolean(KEY_UPDATE_AVAILABLE, available)
        }
    }

    override fun setMandatory(mandatory: Boolean) {
        prefs.edit {
            putBoolean(KEY_UPDATE_MANDATORY, mandatory)
        }
    }

    override fun getShownSession(): Int {
        // Returns 0 when nothing has been stored yet, so session ids should not use 0.
        return prefs.getInt(KEY_UPDATE_LAST_SHOW_SESSION, 0)
    }

    override fun isUpdateAvailable(): Boolean {
        // Both flags read as false until the first write.
        return prefs.getBoolean(KEY_UPDATE_AVAILABLE, false)
    }

    override fun isMandatory(): Boolean {
        return prefs.getBoolean(KEY_UPDATE_MANDATORY, false)
    }

    companion object {
        private const val KEY_UPDATE_LAST_SHOW_SESSION = "update_last_show_session"
        private const val KEY_UPDATE_AVAILABLE = "update_available"
        private const val KEY_UPDATE_MANDATORY = "update_mandatory"
    }
}
