/*
 * Gives subclasses two disposable containers scoped to the fragment lifecycle and captures runtime
 * permission results into a subject. Both containers are created in onCreate; resumeDisposable is
 * cleared on each pause, createDisposable when the view is destroyed, and both are disposed in
 * onDestroy.
 */
package com.syvania.core.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.syvania.core.permission.PermissionRequestResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

abstract class CoreFragment<in VM : ViewModel> : Fragment(), DisposeControl {

    /**
     * Both are lateinit, so touching either container before onCreate throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var createDisposable: CompositeDisposable
    protected lateinit var resumeDisposable: CompositeDisposable

    /**
     * A PublishSubject does not replay, so only subscribers present when a result arrives receive
     * it.
     */
    private val permissionResults = PublishSubject.create<PermissionRequestResult>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createDisposable = CompositeDisposable()
        resumeDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        createDisposable.dispose()
        resumeDisposable.dispose()
    }

    override fun onDestroyView() {
        createDisposable.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        resumeDisposable.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionResults.onNext(PermissionRequestResult(requestCode, permissions, grantResults))
    }


}
