/*
 * View helpers that get an inflater from the view's context and look up views in the direct
 * parent. A parent that is absent or not a View gives null.
 */
package com.syvania.core.extensions

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes

val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

fun View.getParentView(): View? = parent as? View

fun View.findViewByIdInParent(@IdRes id: Int) = getParentView()?.findViewById<View>(id)
