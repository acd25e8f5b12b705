/*
 * Hosts the editor home screen. When the view is created, it binds the layout through view
 * binding, installs the activity's toolbar as the action bar with an up arrow and no title, and
 * forwards taps on the pick-media button to EditorHomePresenter.pickMedia. Selecting the up arrow
 * calls navigateBack.
 */
package io.meltelor.spectr.ui.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher

import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.bundle.EditorHomePresenter
import io.meltelor.spectr.databinding.FragmentEditorHomeBinding

class EditorHomeFragment : BaseFragment<EditorHomeFragment, EditorHomePresenter>(::EditorHomePresenter, R.layout.fragment_editor_home), View.OnClickListener {
    companion object : FragmentLauncher<EditorHomeFragment>(::EditorHomeFragment)

    /**
     * Set only in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentEditorHomeBinding

    override fun isDisposeEnabled() = false

    override fun onClick(v: View) {
        when(v.id) {

        }
    }

    override fun provideView() = this

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                navigateBack()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentEditorHomeBinding.bind(view)

        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(activity.findViewById(ViewIds.toolbar))

            // Without this call the fragment would not receive menu callbacks, so the home case in
            // onOptionsItemSelected would never run.
            setHasOptionsMenu(true)

            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        binding.btnPickMedia.setOnClickListener {
            presenter.pickMedia()
        }
    }
}
