/*
 * Creates a new HelpPresenter on each call; HelpFragment uses it as its presenterConstructor.
 */
package io.meltelor.spectr.ui.fragment

import io.meltelor.spectr.bundle.HelpPresenter

internal object HelpPresenterFactory : () -> HelpPresenter {
    override fun invoke() = HelpPresenter()
}
