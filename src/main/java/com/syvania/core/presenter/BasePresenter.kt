/*
 * Base presenter holding a nullable view and context, plus one disposable container shared with
 * subclasses. attach sets the view before calling the onAttached hook. detach drops only the
 * context and the subscriptions, and keeps the view.
 */
package com.syvania.core.presenter

import android.content.Context
import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<F> {
    var view: F? = null
        private set

    private var context: Context? = null
    protected val disposables = CompositeDisposable()

    open fun attach(view: F){
        this.view = view
        onAttached()
    }

    protected open fun onAttached() {

    }

    /**
     * Clears the shared container, so a presenter attached again keeps its new subscriptions.
     */
    open fun detach(){
        context = null
        disposables.clear()
    }

    open fun setContext(context: Context){
        this.context = context
    }

    open fun destroy(){
        disposables.clear()
        onDestroyed()

        // Cleared only after onDestroyed, so subclasses can still reach the view inside that hook.
        view = null
    }

    protected open fun onDestroyed() {

    }

}
