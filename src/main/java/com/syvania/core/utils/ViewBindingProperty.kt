/*
 * Caches a ViewBinding built from the fragment's view on first access and clears it when the
 * fragment's view lifecycle is destroyed, so the next access after a view rebuild binds the new
 * view.
 */
package com.syvania.core.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.syvania.core.CoreLogger
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Called like:
 *
 * private val binding by viewBinding(ListBinding::bind)
 */
internal class ViewBindingProperty<T : ViewBinding>(
    private val binder: (View) -> T
) : ReadOnlyProperty<Fragment, T> {

    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }

        // Registered on every uncached access; addObserver replays events up to the current state,
        // so onCreate fires at once for an already created fragment and hooks the current view
        // lifecycle.
        thisRef.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                thisRef.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        owner.lifecycle.removeObserver(this)
                        binding?.let { CoreLogger.verbose("ViewBinding. Destroy ${it.javaClass.simpleName}") }
                        binding = null
                    }
                })
            }

            // Drops the outer observer when the fragment itself is destroyed.
            override fun onDestroy(owner: LifecycleOwner) {
                thisRef.lifecycle.removeObserver(this)
            }
        })

        // Passes in every state except DESTROYED.
        require(thisRef.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            "Fragment not initialized to create ViewBinding"
        }

        // Throws until onCreateView has returned a view.
        val view = thisRef.requireView()
        val createdBinding = binder(view)
        binding = createdBinding
        CoreLogger.verbose("ViewBinding. Create ${createdBinding.javaClass.simpleName}")
        return createdBinding
    }
}
