/*
 * Base dialog fragment whose outcome is a Maybe: subclasses call emitResult for a value or
 * complete for no value, and callers subscribe through getMaybe. It also scopes two disposable
 * containers to the lifecycle and builds a dialog that ignores the back button.
 */
package com.syvania.core.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.MaybeSubject

/**
 * Base fragment which provides [Maybe] to observe dialog result
 */
open class MaybeDialogFragment<T : Any> : DialogFragment(), DisposeControl {
    /**
     * A MaybeSubject settles once, so only the first emitResult or complete reaches subscribers,
     * and hasValue becomes true only after a value has been emitted.
     */
    private val maybeSubject = MaybeSubject.create<T>()

    protected lateinit var createDisposable: CompositeDisposable
    protected lateinit var resumeDisposable: CompositeDisposable

    /**
     * Emits result of dialog
     */
    protected open fun emitResult(t: T) = maybeSubject.onSuccess(t)
    protected open fun complete() = maybeSubject.onComplete()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createDisposable = CompositeDisposable()
        resumeDisposable = CompositeDisposable()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built with the fragment's theme, so the style set on the fragment applies
        // to it.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                // Back press is consumed; the dialog stays open
                isDisposeEnabled()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        createDisposable.dispose()
        resumeDisposable.dispose()
    }

    override fun onPause() {
        super.onPause()
        resumeDisposable.clear()
    }

    open fun getMaybe(): Maybe<T> = maybeSubject

    fun hasValue(): Boolean = maybeSubject.hasValue()
}
