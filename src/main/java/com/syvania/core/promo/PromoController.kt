package com.syvania.core.promo

import androidx.fragment.app.FragmentActivity
import com.syvania.core.lifecycle.foreground.Session
import io.reactivex.Completable

/**
 * Basic interface representing anything able to start promo flow
 */
interface PromoController{
    /**
     * Default used when no registered controller accepts a session.
     */
    companion object {
        fun createDefault(): PromoController = NoOpPromoController()
    }

    /**
     * Method witch implements logic how particular promo flow must be shown
     */
    fun show(activity: FragmentActivity, session: Session, force: Boolean = false): Completable

    /**
     * Checks whether session is appropriate to start this promo flow.
     */
    fun accepts(session: Session) : Boolean
}
