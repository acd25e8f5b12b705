package com.syvania.core.extensions

import android.app.Activity
import android.view.View

/**
 * Returns the root content view of the activity's window.
 */
fun Activity.getContentView(): View = findViewById<View>(android.R.id.content)
