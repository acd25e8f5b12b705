/*
 * Base dialog fragment that delivers its single result as a Single, plus a launcher that shows
 * such fragments from an activity. Subclasses call emitResult and callers subscribe to observable.
 * The two disposable containers are created in onCreate, cleared or disposed on pause and destroy,
 * and back presses do not close the dialog.
 */
package com.syvania.core.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.SingleSubject

/**
 * Base fragment which provides [Single] to observe dialog result
 */
open class ObservableDialogFragment<T : Any> : DialogFragment(), DisposeControl {
    /**
     * A SingleSubject keeps only the first value, so repeated emitResult calls do not reach
     * subscribers.
     */
    private val subject = SingleSubject.create<T>()

    protected lateinit var createDisposable: CompositeDisposable
    protected lateinit var resumeDisposable: CompositeDisposable

    /**
     * Emits result of dialog
     */
    protected open fun emitResult(t: T) = subject.onSuccess(t)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createDisposable = CompositeDisposable()
        resumeDisposable = CompositeDisposable()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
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

    open val observable: Single<T> get() = subject

    /**
     * The creator builds the fragment from the arguments bundle; show adds it to the back stack
     * under its class's simple name, commits it and returns it, so the caller can subscribe to its
     * result.
     */
    open class FragmentLauncher<A : DialogFragment>(private var creator: (Bundle) -> A) {
        open fun show(activity: FragmentActivity, args: Bundle = Bundle()): A {
            val supportFragmentManager = activity.supportFragmentManager

            val fragment = creator(args)
            val transaction = supportFragmentManager.beginTransaction().apply {
                addToBackStack(fragment::class.java.simpleName)
            }

            fragment.show(
                transaction,
                fragment::class.java.simpleName
            )
            return fragment
        }
    }
}
