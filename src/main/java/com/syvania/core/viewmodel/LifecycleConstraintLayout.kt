package com.syvania.core.viewmodel

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable

/**
 * Passes a null context to ConstraintLayout.
 */
internal abstract class LifecycleConstraintLayout<ViewModelCore> : ConstraintLayout(null) {
    open val resumeDisposable = CompositeDisposable()

    /**
     * Delegates pause and resume to onPaused and onResumed and disposes resumeDisposable on pause.
     */
    private val lifecycleObserver = ConstraintLayoutLifecycleObserver(this)

    abstract val viewModel: ViewModelCore

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observer is added after super so subclasses see a fully attached view in
        // onLifecycleAttached.
        val lifecycleOwner = context as? LifecycleOwner ?: throw LifecycleOwnerNotFoundException()
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onLifecycleAttached(lifecycleOwner)
    }

    override fun onDetachedFromWindow() {
        val lifecycleOwner = context as? LifecycleOwner ?: throw LifecycleOwnerNotFoundException()
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        super.onDetachedFromWindow()
    }

    open fun onLifecycleAttached(lifecycleOwner: LifecycleOwner){}

    open fun onPaused() {}

    open fun onResumed() {}
}
