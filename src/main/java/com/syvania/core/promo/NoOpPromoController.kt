/*
 * Supplies a promo controller that accepts no session and whose show completes at once without
 * touching the activity.
 */
package com.syvania.core.promo

import androidx.fragment.app.FragmentActivity
import com.syvania.core.lifecycle.foreground.Session
import io.reactivex.Completable

class NoOpPromoController : PromoController {
    override fun show(activity: FragmentActivity, session: Session, force: Boolean): Completable = Completable.complete()

    override fun accepts(session: Session): Boolean = false
}
