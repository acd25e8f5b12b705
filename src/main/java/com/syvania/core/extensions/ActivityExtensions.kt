package com.syvania.core.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Returns the root content view of the activity's window.
 */
fun Activity.getContentView(): View = findViewById<View>(android.R.id.content)

/**
 * Opens the address in whatever app handles it.
 */
fun Activity.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
