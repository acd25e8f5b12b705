/*
 * Splash screen that decides, once the view exists, whether to show onboarding or go straight to
 * the store. onCreate builds AppPreferences, and the remote-config chain in onViewCreated reads
 * it. The chain fetches the config, reads the onboarding flag, updates the shown and skipped
 * preferences, and then opens either OnBoardingFragment or StoreFragment. Its subscription is held
 * in createDisposable. It also sets up the toolbar up arrow, which leads to navigateBack.
 */
package io.meltelor.spectr.ui.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.bundle.SplashPresenter
import java.util.concurrent.TimeUnit

class SplashFragment : BaseFragment<SplashFragment, SplashPresenter>(::SplashPresenter, R.layout.fragment_splash), View.OnClickListener {

    companion object : FragmentLauncher<SplashFragment>(::SplashFragment)

    private val self = this

    override fun provideView(): SplashFragment = self
    override fun isDisposeEnabled(): Boolean = false

    /**
     * Set in onCreate, which runs before onViewCreated, so it is ready when the config result
     * reaches the subscriber.
     */
    private lateinit var preferences: AppPreferences

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = AppPreferences(requireContext())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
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
            setHasOptionsMenu(true)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        // Fetch the remote config within three seconds, then read the onboarding flag; errors count as enabled
        val disposable = RemoteConfig.fetchConfig()
            .timeout(3, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .andThen(RemoteConfig.onboardingEnabled())
            .onErrorReturn { true }
            .doOnSuccess { enabled ->
                if (enabled && !preferences.isOnBoardingShown()) {
                    // The shown flag is stored before navigating, so a later launch takes the
                    // store branch even if this onboarding run is left unfinished.
                    preferences.setOnBoardingShown(true)
                    SpectrLog.info("OnBoarding enabled. Attempt to show")
                    OnBoardingFragment.show(requireActivity())
                } else {
                    // Cases: enabled and not yet shown goes to onboarding. Enabled and already
                    // shown goes straight to the store. Disabled stores shown = true and skipped =
                    // true, then goes to the store.
                    SpectrLog.info("OnBoarding enabled = $enabled, shown = ${preferences.isOnBoardingShown()}")
                    if (!enabled) {
                        // Skip onboarding if disable from remote-config
                        preferences.setOnBoardingShown(true)
                        preferences.setOnBoardingSkipped(true)
                    }
                    StoreFragment.showFragment(requireActivity())
                }
            }
            .subscribe()

        // The subscription is kept in createDisposable rather than being left unreferenced.
        createDisposable.add(disposable)
    }

}
