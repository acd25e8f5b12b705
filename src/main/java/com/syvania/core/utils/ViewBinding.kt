package com.syvania.core.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * Creates ViewBinding instance that lifecycle aware.
 * It is created on first access, once the fragment lifecycle is at least INITIALIZED,
 * by binding the fragment's view with the provided factory.
 *
 * It will be destroyed to null when the fragment's viewLifecycleOwner is destroyed.
 *
 * Called like:
 * private val binding by viewBinding(MyViewBinding::bind)
 */
fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T): ReadOnlyProperty<Fragment, T> =
    ViewBindingProperty(viewBindingFactory)
