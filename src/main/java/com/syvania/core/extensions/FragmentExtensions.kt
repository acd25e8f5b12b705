/*
 * Helpers that check for and merge a fragment's arguments Bundle.
 */
package com.syvania.core.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment

fun Fragment.hasArguments(): Boolean = arguments != null

fun Fragment.addArguments(args: Bundle) {
    // Keys in args overwrite equal existing keys; with no Bundle yet, args itself becomes the
    // arguments.
    if (hasArguments()) arguments?.putAll(args) else arguments = args
}
