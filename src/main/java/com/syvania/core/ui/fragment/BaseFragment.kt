/*
 * Ties a presenter and two RxJava disposable containers to the fragment lifecycle and turns
 * runtime permission requests into Single results. The presenter is built during construction,
 * attached in onViewCreated, destroyed with the view and detached in onDestroy. resumeDisposable
 * is cleared on each pause and createDisposable when the view is destroyed, and both are disposed
 * in onDestroy. Permission results go into a subject, and ensurePermissions matches them to its
 * own request by request code.
 */
package com.syvania.core.ui.fragment

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.syvania.core.presenter.BasePresenter
import com.syvania.core.permission.PermissionRequestResult
import com.syvania.core.ui.dialog.AlertHelper
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import kotlin.random.Random

/**
 * The presenter factory runs while the base constructor is still executing, before subclass fields
 * are initialised, which is the warning suppressed here.
 */
@Suppress("LeakingThis")
abstract class BaseFragment<V, out P : BasePresenter<V>>
constructor(presenterConstructor: () -> P, @LayoutRes layout: Int) : Fragment(layout), DisposeControl {
    protected val presenter: P = presenterConstructor()

    private val permissionSubject = PublishSubject.create<PermissionRequestResult>()
    val permissionResults: Observable<PermissionRequestResult>
        get() = permissionSubject
    protected var resumeDisposable = CompositeDisposable()
        private set
    protected var createDisposable = CompositeDisposable()
        private set


    override fun onDestroy() {
        super.onDestroy()
        createDisposable.dispose()
        resumeDisposable.dispose()
        presenter.detach()
    }

    /**
     * The presenter is destroyed before the view goes, and createDisposable is cleared rather than
     * disposed, so it can take new subscriptions if the view is created again.
     */
    override fun onDestroyView() {
        presenter.destroy()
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
        permissionSubject.onNext(PermissionRequestResult(requestCode, permissions, grantResults))
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        presenter.attach(provideView())
        retainInstance = true
    }

    fun hasPermissions(permissions: Array<out String>): Boolean =
        context?.let { context ->
            permissions.none { permission -> ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED }
        } ?: false

    /**
     * Without a context the returned Single never emits, so a subscriber waits until it disposes.
     */
    fun ensurePermissions(vararg permissions: String): Single<Boolean> =
        context?.let {
            // nextInt(1000) gives a code from 0 to 999, the value the result filter below compares
            // against.
            val requestCode = Random(5).nextInt(1000)
            when {
                // The request is sent in doOnSubscribe, once the subject subscription is in place,
                // so the result cannot be missed even though a PublishSubject does not replay; an
                // empty grantResults array maps to true, because all() holds on an empty array.
                hasPermissions(permissions) -> Single.just(true)
                else -> permissionResults
                    .filter { it.requestCode == requestCode }
                    .take(1)
                    .singleOrError()
                    .map { result -> result.grantResults.all { it == PERMISSION_GRANTED } }
                    .doOnSubscribe { requestPermissions(permissions, requestCode) }
            }
        } ?: Single.never()

    fun showMessageRes(@StringRes message: Int) {
        if (!isActive()) return
        val context = requireActivity()
        AlertHelper.showAlert(context, getString(message))
    }

    fun showMessage(textError: String) {
        if (!isActive()) return
        val context = requireActivity()
        AlertHelper.showAlert(context, textError)
    }


    /**
     * isAdded is checked first, so requireActivity is only reached while the fragment is attached,
     * where it does not throw.
     */
    fun isActive(): Boolean {
        return isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed
    }

    /**
     * On API 25 and lower with saved state it does nothing; otherwise it pops the back stack and
     * falls back to onBackPressed if state is saved or nothing was popped.
     */
    fun Fragment.navigateBack() {
        activity?.supportFragmentManager?.let { fragmentManager ->
            if (fragmentManager.isStateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) return@let

            if (fragmentManager.isStateSaved || !fragmentManager.popBackStackImmediate())
                activity?.onBackPressed()
        }
    }

    protected abstract fun provideView(): V
}
