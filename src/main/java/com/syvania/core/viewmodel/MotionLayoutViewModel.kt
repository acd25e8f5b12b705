/*
 * Gives a MotionLayout the same pause and resume hooks as LifecycleConstraintLayout, but the
 * observer is an anonymous object here rather than a separate class.
 */
package com.syvania.core.viewmodel

import android.content.Context
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable

/**
 * Base class for custom MotionLayout implementations that tracking lifecycle and pause/resume events through corresponding callbacks.
 */
internal abstract class MotionLayoutViewModel<ViewModelCore>(context: Context) : MotionLayout(context) {
    /**
     * Cleared on pause, and takes the next resume's subscriptions.
     */
    open val resumeDisposable = CompositeDisposable()

    /**
     * The observer is protected so subclasses can reach it. On pause it runs onPaused before
     * clearing resumeDisposable, so the hook still sees the subscriptions made at resume.
     */
    protected val lifecycleObserver = object : DefaultLifecycleObserver{
        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            this@MotionLayoutViewModel.onPaused()
            resumeDisposable.clear()
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            this@MotionLayoutViewModel.onResumed()
        }
    }

    abstract val viewModel: ViewModelCore

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If the lifecycle is already resumed when the view attaches, adding the observer delivers
        // onResume at once, so the hook also runs on re-attach.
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
