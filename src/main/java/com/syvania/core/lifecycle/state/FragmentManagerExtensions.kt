package com.syvania.core.lifecycle.state

import androidx.fragment.app.FragmentManager

/**
 * See [FragmentHelper.canCommit].
 */
fun FragmentManager.canCommit(): Boolean = FragmentHelper.canCommit(this)
