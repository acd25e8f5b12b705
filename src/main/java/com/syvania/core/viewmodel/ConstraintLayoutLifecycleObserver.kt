package com.syvania.core.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class ConstraintLayoutLifecycleObserver (val layout: LifecycleConstraintLayout<*>) :
    DefaultLifecycleObserver {

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        layout.onPaused()
        // A disposed CompositeDisposable cannot be reused; anything added after the first pause is
        // disposed immediately.
        layout.resumeDisposable.dispose()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        layout.onResumed()
    }

}
