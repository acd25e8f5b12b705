/*
 * Implements UpdateStorage on a private SharedPreferences file. It stores the session id recorded
 * when an update prompt was shown and whether an update is available and mandatory. Each getter
 * reads its key directly, and each setter writes one key through the androidx edit extension,
 * which applies the change asynchronously by default.
 */
package com.syvania.core.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.syvania.core.promo.update.UpdateStorage

class UpdatePreferences(context: Context): UpdateStorage {

    private val prefs = context.getSharedPreferences("io.meltelor.CORE_PREFERENCES", Context.MODE_PRIVATE)
    private val preferenceStore = RxSharedPreferences.create(prefs)

    /**
     * Reads 0 until a value has been written.
     */
    override var shownSession: Int
        get() = prefs.getInt(KEY_UPDATE_LAST_SHOW_SESSION, 0)
        set(sessionId) {
            prefs.edit {
                putInt(KEY_UPDATE_LAST_SHOW_SESSION, sessionId)
            }
        }

    /**
     * Reads false until a value has been written, as isMandatory does too.
     */
    override var isUpdateAvailable: Boolean
        get() = prefs.getBoolean(KEY_UPDATE_AVAILABLE, false)
        set(available) {
            prefs.edit {
                putBoolean(KEY_UPDATE_AVAILABLE, available)
            }
        }

    override var isMandatory: Boolean
        get() = prefs.getBoolean(KEY_UPDATE_MANDATORY, false)
        set(mandatory) {
            prefs.edit {
                putBoolean(KEY_UPDATE_MANDATORY, mandatory)
            }
        }

    /**
     * Keys in the shared file; renaming one leaves values already stored under the old key
     * unreachable.
     */
    companion object {
        private const val KEY_UPDATE_LAST_SHOW_SESSION = "update_last_show_session"
        private const val KEY_UPDATE_AVAILABLE = "update_available"
        private const val KEY_UPDATE_MANDATORY = "update_mandatory"
    }
}
