/*
 * Forwards an owner's pause and resume events to a LifecycleConstraintLayout, running its onPaused
 * hook before its resumeDisposable is cleared.
 */
package com.syvania.core.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class ConstraintLayoutLifecycleObserver (val layout: LifecycleConstraintLayout<*>) :
    DefaultLifecycleObserver {

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        layout.onPaused()
        // Cleared, not disposed, so the container takes the next resume's subscriptions.
        layout.resumeDisposable.clear()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        layout.onResumed()
    }

}
