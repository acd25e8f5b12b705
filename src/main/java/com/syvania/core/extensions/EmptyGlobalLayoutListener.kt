/*
 * Global layout listener whose callback does nothing on each layout pass.
 */
package com.syvania.core.extensions

import android.view.ViewTreeObserver

class EmptyGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = Unit
}
