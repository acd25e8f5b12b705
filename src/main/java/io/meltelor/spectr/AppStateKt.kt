package io.meltelor.spectr

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Throws ClassCastException if the application does not implement AppState.
 */
val Activity.appState: AppState get() = application as AppState

val Context.appState: AppState get() = applicationContext as AppState

/**
 * Throws if the fragment is detached, because a null activity cannot be cast to AppState.
 */
val Fragment.appState: AppState get() = activity?.application as AppState
