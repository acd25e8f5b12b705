package com.syvania.core.extensions

import android.content.Context

/**
 * When the app was first installed, in milliseconds since the epoch.
 */
val Context.installTime: Long
    get() = packageManager.getPackageInfo(packageName, 0).firstInstallTime

/**
 * The limited offer starts with the install.
 */
val Context.offerStartMillis: Long
    get() = installTime

/**
 * Truncates toward zero: 3 dp at density 2.75 gives 8 px, not 8.25.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * Both functions compile to dpToPx(Context, int) on the JVM, so this one needs another name.
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)
