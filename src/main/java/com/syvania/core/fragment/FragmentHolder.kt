/*
 * Holds a FragmentActivity and a container view id, and has no behaviour of its own.
 */
package com.syvania.core.fragment

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity

class FragmentHolder(private val activity: FragmentActivity, @IdRes private val containerId: Int)
