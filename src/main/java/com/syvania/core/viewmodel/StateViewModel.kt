/*
 * Holds a permission state for observers as read-only LiveData, starting at Granted.
 */
package com.syvania.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvania.core.AppStateSource
import com.syvania.core.permission.PermissionState

abstract class StateViewModel<T : AppStateSource>(
        private val appState: T
                ): ViewModel(){
    private val stateLiveData = MutableLiveData<PermissionState>(PermissionState.Granted)

    val state: LiveData<PermissionState> get() = stateLiveData

    protected fun setState(state: PermissionState) {
        // postValue works from any thread and delivers on the main thread. Rapid posts may reach
        // observers only as the last value.
        stateLiveData.postValue(state)
    }
}
