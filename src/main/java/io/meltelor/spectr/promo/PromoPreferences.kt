/*
 * Keeps the session number of the last discount promo display in a private shared preferences
 * file. This provides the store that DiscountSessionStore expects. The getter returns 0 when
 * nothing has been saved yet, and each set writes through edit.
 */
package io.meltelor.spectr.promo

import android.content.Context
import androidx.core.content.edit
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.meltelor.spectr.promo.discount.DiscountSessionStore

internal class PromoPreferences(context: Context) : DiscountSessionStore {

  private val prefs = context.getSharedPreferences("spectr.promo_preferences", Context.MODE_PRIVATE)
  private val promoPrefsHelper = RxSharedPreferences.create(prefs)

  override var shownSession: Int
    get() = prefs.getInt("pref_discount_promo_last_show_session", 0)
    set(value) {
      prefs.edit { putInt("pref_discount_promo_last_show_session", value) }
    }
}
