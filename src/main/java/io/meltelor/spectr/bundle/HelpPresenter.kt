/*
 * Presenter for the help screen; it adds nothing to the base presenter.
 */
package io.meltelor.spectr.bundle

import io.meltelor.spectr.ui.fragment.HelpFragment

class HelpPresenter : BasePresenter<HelpFragment>() {
}
