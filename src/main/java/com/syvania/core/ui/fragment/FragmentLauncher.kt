/*
 * Shows one fragment type in the ViewIds.fragmentContainer view by replacing whatever is there. It
 * reuses an instance the activity's FragmentManager already knows under this launcher's tag, and
 * otherwise builds one with creator. addFragment also merges a Bundle into the fragment's
 * arguments and always pushes the back stack, while showFragment can animate and can skip the back
 * stack. Both return early when the fragment is already added, so a repeated call does nothing.
 */
package com.syvania.core.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syvania.core.AttrIds
import com.syvania.core.ViewIds

open class FragmentLauncher<F: Fragment> (
    private val creator: () -> F
){
    /**
     * The runtime class name without its package or a trailing .Companion, so a companion launcher
     * com.app.HomeFragment.Companion in package com.app gets the tag HomeFragment.
     */
    private val tag = javaClass.canonicalName!!.removePrefix(javaClass.`package`!!.name + ".").removeSuffix(".Companion")

    enum class Transition {
        NONE, SLIDE_IN_POP_OUT
    }

    open fun addFragment(activity: FragmentActivity, bundle: Bundle?) {
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
            ?: creator.invoke()

        if (fragment.isAdded) return

        if (fragment.arguments == null) {
            fragment.arguments = bundle
        } else if (bundle != null) {
            fragment.arguments?.putAll(bundle)
        }

        activity.supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.fragmentContainer, fragment, tag)
            addToBackStack(tag)
            commitAllowingStateLoss()
        }
    }

    open fun showFragment(
        activity: FragmentActivity,
        animation: Transition = Transition.NONE,
        addToBackStack: Boolean = true
    ) {
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
            ?: creator.invoke()

        if (fragment.isAdded) return

        activity.supportFragmentManager.beginTransaction().apply {
            when (animation) {
                Transition.NONE -> Unit
                Transition.SLIDE_IN_POP_OUT ->
                    setCustomAnimations(
                        AttrIds.fragmentEnterAnim, AttrIds.fragmentExitAnim,
                        AttrIds.fragmentPopEnterAnim, AttrIds.fragmentPopExitAnim
                    )
            }
            replace(ViewIds.fragmentContainer, fragment, tag)

            if (addToBackStack) {
                addToBackStack(tag)
            }

            commitAllowingStateLoss()
        }
    }
}
