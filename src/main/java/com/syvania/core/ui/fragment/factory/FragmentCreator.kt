/*
 * Returns the fragment for a class name it handles, or null to let CompositeFragmentFactory try
 * the next creator.
 */
package com.syvania.core.ui.fragment.factory

import androidx.fragment.app.Fragment

interface FragmentCreator {

    fun create(classLoader: ClassLoader, className: String): Fragment?
}
