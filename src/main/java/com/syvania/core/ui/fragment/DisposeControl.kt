/*
 * Lets a component report whether disposal is enabled; the default is false.
 */
package com.syvania.core.ui.fragment

interface DisposeControl {
    fun isDisposeEnabled(): Boolean = false
}
