/*
 * Builds OnBoardingFragment when its class name is requested and returns null for any other name.
 * Its callback opens the subscriptions screen and shows the store only after that screen's result
 * emits success.
 */
package io.meltelor.spectr.ui.fragment.factory

import androidx.fragment.app.Fragment
import com.syvania.core.ui.fragment.factory.FragmentCreator
import io.meltelor.spectr.ui.fragment.OnBoardingFragment
import io.meltelor.spectr.ui.fragment.StoreFragment
import io.meltelor.spectr.ui.fragment.SubscriptionsFragment

internal class BoardingFragmentFactory : FragmentCreator {

    override fun create(classLoader: ClassLoader, className: String): Fragment? =
        when (className) {
            OnBoardingFragment::class.java.name -> {
                OnBoardingFragment { activity ->
                    SubscriptionsFragment
                        .show(activity)
                        .observable
                        .doOnSuccess { StoreFragment.showFragment(activity) }
                        .subscribe()
                }
            }
            else -> null
        }
}
