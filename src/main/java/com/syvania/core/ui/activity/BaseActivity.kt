/*
 * Base activity that installs a fragment factory built from creators supplied by the subclass. It
 * keeps two CompositeDisposable containers: one is cleared on every pause and the other lasts
 * until destroy. The top fragment is looked up through the back stack. A home/up press calls the
 * subclass hook and then finishes the activity.
 */
package com.syvania.core.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.syvania.core.ViewIds
import com.syvania.core.fragment.FragmentHolder
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.ui.fragment.factory.CompositeFragmentFactory
import com.syvania.core.ui.fragment.factory.FragmentCreator
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var createDisposable: CompositeDisposable
    protected lateinit var resumeDisposable: CompositeDisposable
    protected val lifecycleManager = LifecycleManager.getInstance()
    private val fragmentHolderLazy = lazy { FragmentHolder(this, ViewIds.fragmentContainer) }
    abstract fun createFragmentSpecs(): List<FragmentCreator>

    abstract fun onHomePressed()

    val currentFragment: Fragment?
        get() {
            // Returns null when the back stack is empty, even if a fragment is on screen without a
            // back-stack entry.
            if (supportFragmentManager.backStackEntryCount == 0) return null

            val backStackEntry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            // Looks up the fragment by the entry's name, so this works only when fragments are
            // added with a tag equal to their back-stack name.
            return supportFragmentManager.findFragmentByTag(backStackEntry.name)
        }

    fun hasSingleBackStackEntry(): Boolean {
        return supportFragmentManager.backStackEntryCount == 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate because that call may restore saved fragments, which need this
        // factory to be instantiated.
        supportFragmentManager.fragmentFactory = CompositeFragmentFactory(this::createFragmentSpecs)
        super.onCreate(savedInstanceState)

        // Created after super.onCreate; reading either container earlier throws
        // UninitializedPropertyAccessException.
        createDisposable = CompositeDisposable()
        resumeDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()

        // dispose also makes the containers reject later additions, unlike the clear used in
        // onPause.
        resumeDisposable.dispose()
        createDisposable.dispose()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onHomePressed()
            // finish always follows the hook, so onHomePressed cannot keep the activity open.
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // clear disposes the current subscriptions but leaves the container usable after the next
        // resume.
        resumeDisposable.clear()
    }

}
