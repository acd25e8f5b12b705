/*
 * Contract for screens that can return their content to the top.
 */
package io.meltelor.spectr.ui.fragment

internal interface Scrollable {

    fun scrollToTop()

}
