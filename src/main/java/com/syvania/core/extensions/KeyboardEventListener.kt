/*
 * Lifecycle observer that removes its layout listener from the activity's content-view tree
 * observer on each ON_PAUSE of the lifecycle it observes.
 */
package com.syvania.core.extensions

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class KeyboardEventListener : LifecycleObserver {

    /**
     * Both lateinit fields must be assigned before the first pause, or removeLayoutListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var layoutListener: EmptyGlobalLayoutListener

    private fun removeLayoutListener() {
        activity.getContentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @CallSuper
    fun onLifecyclePause() {
        removeLayoutListener()
    }
}
