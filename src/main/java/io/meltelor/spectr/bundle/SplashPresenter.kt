/*
 * Presenter for the splash screen, with only the base presenter's behaviour.
 */
package io.meltelor.spectr.bundle

import io.meltelor.spectr.ui.fragment.SplashFragment

class SplashPresenter : BasePresenter<SplashFragment>()
