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
     * Disposes the shared container, so later additions are disposed at once; a presenter
     * reattached after this cannot keep subscriptions.
     */
    open fun detach(){
        context = null
        disposables.dispose()
    }

    open fun setContext(context: Context){
        this.context = context
    }

    /**
     * Clears the disposables before the destroy hook runs; the view stays set until after the
     * hook.
     */
    open fun destroy(){
        disposables.clear()
        onDestroyed()

        view = null
    }

    protected open fun onDestroyed() {

    }

}
