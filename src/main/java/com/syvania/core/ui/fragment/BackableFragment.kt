package com.syvania.core.ui.fragment

/**
 * A screen that handles Back itself before the activity does.
 */
interface BackableFragment {
    /**
     * True when the press was handled.
     */
    fun onBackPressed(): Boolean
}
