/*
 * A settings screen whose views are shown, hidden and wired up here, while the actual work is
 * handed to SettingsPresenter. onViewCreated installs the toolbar with an up arrow and registers
 * the fragment itself as the single click and checked-change listener. onClick and
 * onCheckedChanged then route by view id to restore purchases, buy lifetime, revoke consent or a
 * cancel-subscription dialog. setSubscriptionVisible and setDebugSectionVisible let outside code
 * toggle parts of the layout.
 */
package io.meltelor.spectr.ui.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import io.meltelor.spectr.R
import io.meltelor.spectr.bundle.SettingsPresenter
import io.meltelor.spectr.ui.dialog.InfoDialog

class SettingsFragment : BaseFragment<SettingsFragment, SettingsPresenter>(::SettingsPresenter, R.layout.fragment_settings), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object : FragmentLauncher<SettingsFragment>(::SettingsFragment)

    private val self = this

    /**
     * These getters call requireView on each access, so they throw IllegalStateException when no
     * view exists, for example if a visibility setter is called before onViewCreated.
     */
    private val tvCurrentSubscriptionValue get() = requireView().findViewById<TextView>(R.id.tvCurrentSubscriptionValue)
    private val tvCurrentSubscription get() = requireView().findViewById<TextView>(R.id.tvCurrentSubscription)
    private val tvSubscriptionInfo get() = requireView().findViewById<TextView>(R.id.tvSubscriptionInfo)
    private val secDebug get() = requireView().findViewById<View>(R.id.secDebug)
    private val tvAppVersion get() = requireView().findViewById<TextView>(R.id.tvAppVersion)
    private val btnConsumeLifetime get() = requireView().findViewById<View>(R.id.btnConsumeLifetime)
    private val btnRestorePurchases get() = requireView().findViewById<View>(R.id.btnRestorePurchases)
    private val rbPersonalData get() = requireView().findViewById<SwitchCompat>(R.id.rbPersonalData)

    override fun provideView(): SettingsFragment = self
    override fun isDisposeEnabled(): Boolean = false


    fun setSubscriptionVisible(visible: Boolean) {
        // The subscription value, its label and its info text are always shown or hidden together.
        tvCurrentSubscriptionValue.isVisible = visible
        tvCurrentSubscription.isVisible = visible
        tvSubscriptionInfo.isVisible = visible
    }

    fun setDebugSectionVisible(visible: Boolean) {
        secDebug.isVisible = visible
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when(buttonView.id) {
            R.id.rbPersonalData -> {
                // Only unchecking the personal-data option acts; checking it again does not
                // give consent again here.
                if (!isChecked) {
                    presenter.revokeConsent()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnRestorePurchases -> presenter.restorePurchases()
            R.id.btnConsumeLifetime -> presenter.buyLifetime()
            // Tapping the current subscription value opens a confirmation dialog. Its main button
            // carries R.string.no and its negative button carries R.string.yes.
            R.id.tvCurrentSubscriptionValue -> {
                InfoDialog.newBuilder()
                    .titleRes(R.string.cancel_subscription)
                    .buttonTextRes(R.string.no)
                    .negativeTextRes(R.string.yes)
                    .showIn(requireFragmentManager())
                    .result
                    .doOnSuccess {
                        // Only a dialog result equal to 200 opens subscriptions. Any other result
                        // ends the flow silently.
                        if (it == 200) {
                            presenter.openSubscriptions()
                        }
                    }
                    .subscribe()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returning true marks the up-arrow press as handled, so it is not passed further.
                navigateBack()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.let { activity ->
            activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
            // Without setHasOptionsMenu(true) the fragment would not receive
            // onOptionsItemSelected, and the up arrow enabled below would not reach navigateBack.
            setHasOptionsMenu(true)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        tvAppVersion.text = "v14102 "

        // The fragment implements both listener interfaces, so one instance serves every control.
        // The view ids then pick the action in onClick and onCheckedChanged.
        tvCurrentSubscriptionValue.setOnClickListener(this)
        btnConsumeLifetime.setOnClickListener(this)
        btnRestorePurchases.setOnClickListener(this)
        rbPersonalData.setOnCheckedChangeListener(this)
    }
}
