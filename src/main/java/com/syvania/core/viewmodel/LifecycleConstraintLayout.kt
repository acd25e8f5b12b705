/*
 * Gives a ConstraintLayout pause and resume hooks by registering an observer with its context's
 * lifecycle while the layout is attached to a window. Attaching adds the observer and then calls
 * onLifecycleAttached. Detaching removes the observer before the superclass call.
 */
package com.syvania.core.viewmodel

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable

/**
 * Takes the context its views are made in, as MotionLayoutViewModel does.
 */
internal abstract class LifecycleConstraintLayout<ViewModelCore>(context: Context) : ConstraintLayout(context) {
    open val resumeDisposable = CompositeDisposable()

    /**
     * Delegates pause and resume to onPaused and onResumed and clears resumeDisposable on pause.
     */
    private val lifecycleObserver = ConstraintLayoutLifecycleObserver(this)

    abstract val viewModel: ViewModelCore

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The context must itself be a LifecycleOwner, or attaching fails with
        // LifecycleOwnerNotFoundException.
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
