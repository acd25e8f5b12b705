/*
 * Toggles change animations only when the item animator is a SimpleItemAnimator; for any other
 * animator, or none, nothing happens.
 */
package com.syvania.core.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

fun RecyclerView.setChangeAnimationsEnabled(enabled: Boolean) {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = enabled
}
