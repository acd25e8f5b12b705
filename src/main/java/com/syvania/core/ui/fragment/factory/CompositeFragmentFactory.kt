/*
 * Lets several FragmentCreator instances share one FragmentFactory. The list from
 * initializationBlock is built once at construction and asked in order, the first non-null
 * fragment wins, and unclaimed class names fall back to the default FragmentFactory instantiation.
 */
package com.syvania.core.ui.fragment.factory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

class CompositeFragmentFactory(initializationBlock: () -> List<FragmentCreator>) : FragmentFactory() {
    private val fragments = initializationBlock()

    private fun findFragment(classLoader: ClassLoader, className: String): Fragment? {
        fragments.forEach {
            val fragment = it.create(classLoader, className)
            if (fragment != null) return fragment
        }
        return null
    }

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        return findFragment(classLoader, className) ?: super.instantiate(classLoader, className)
    }
}
