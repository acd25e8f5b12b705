package io.meltelor.spectr.ui.fragment

import io.meltelor.spectr.bundle.HelpPresenter

/**
 * Builds the presenter passed to BaseFragment as its factory.
 */
internal object HelpModelFactory : () -> HelpPresenter {
    override fun invoke() = HelpPresenter()
}
