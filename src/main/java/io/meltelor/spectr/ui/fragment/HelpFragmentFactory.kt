/*
 * Creates a new HelpFragment on each call, for HelpFragment's FragmentLauncher.
 */
package io.meltelor.spectr.ui.fragment

internal object HelpFragmentFactory : () -> HelpFragment {
    override fun invoke() = HelpFragment()
}
