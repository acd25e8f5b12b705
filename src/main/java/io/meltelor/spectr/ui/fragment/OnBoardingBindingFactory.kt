/*
 * Binds an already inflated onboarding view to FragmentOnboardingBinding, for the viewBinding
 * delegate in OnBoardingFragment.
 */
package io.meltelor.spectr.ui.fragment

import android.view.View
import io.meltelor.spectr.databinding.FragmentOnboardingBinding

internal object OnBoardingBindingFactory : (View) -> FragmentOnboardingBinding {
    override fun invoke(view: View) = FragmentOnboardingBinding.bind(view)
}
