/*
 * Extension functions that reach the shared AppState by casting the application object, from an
 * Activity, a Context or a Fragment.
 */
package io.meltelor.spectr

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

fun Activity.getAppState(): AppState = application as AppState

fun Context.getAppState(): AppState = applicationContext as AppState

@JvmName("appStateOf")
fun getAppState(context: Context): AppState = context.getAppState()

fun Fragment.getAppState(): AppState = activity?.application as AppState
