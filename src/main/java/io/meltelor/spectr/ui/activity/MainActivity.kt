/*
 * Hosts the app shell around whichever fragment is current: a bottom bar with store, recent and
 * editor tabs, an end-side drawer, a blurred promo strip and an ad banner. onCreate sends clicks
 * to onClick and subscribes to fragment-change events, so onFragmentChanged can keep tab
 * selection, bottom-bar visibility and the banner in step. On a fresh start it also shows the
 * splash fragment. onResume turns a notification tap into a logged click and opens the recent
 * screen. Subscriptions are stored in createDisposable or resumeDisposable from BaseActivity.
 */
package io.meltelor.spectr.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.ads.view.BannerView
import com.syvania.core.extensions.openUrl
import com.syvania.core.lifecycle.fragment.FragmentEvent
import com.syvania.core.ui.activity.BaseActivity
import com.syvania.core.ui.fragment.BackableFragment
import com.syvania.core.ui.fragment.factory.FragmentCreator
import com.syvania.promo.periodic.PeriodicAction
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import io.meltelor.image.ui.fragment.ImageEditorFragment
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.image.AppActions
import io.meltelor.media.MediaSelector
import io.meltelor.spectr.SpectrApplication
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.ui.dialog.SupportMessageDialog
import io.meltelor.spectr.ui.fragment.BundleFragment
import io.meltelor.spectr.ui.fragment.EditorHomeFragment
import io.meltelor.spectr.ui.fragment.HelpFragment
import io.meltelor.spectr.ui.fragment.OnBoardingFragment
import io.meltelor.spectr.ui.fragment.RecentFragment
import io.meltelor.spectr.ui.fragment.RecentNewFragment
import io.meltelor.spectr.ui.fragment.Scrollable
import io.meltelor.spectr.ui.fragment.SettingsFragment
import io.meltelor.spectr.ui.fragment.SplashFragment
import io.meltelor.spectr.ui.fragment.StoreFragment
import io.meltelor.spectr.ui.fragment.SubscriptionsFragment
import io.meltelor.spectr.ui.fragment.factory.BoardingFragmentFactory
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.R
import java.util.concurrent.TimeUnit
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Implements View.OnClickListener so that a single onClick handles every tab and drawer button
 * registered in onCreate.
 */
class MainActivity : BaseActivity(), View.OnClickListener {
  private val settings = SpectrApplication.instance
  /**
   * The repeating promo rotation subscription. It is also added to createDisposable, so disposing
   * that scope ends the rotation.
   */
  private var promoTimer: Disposable? = null
  /**
   * Only events whose state equals 106 reach onFragmentChanged; every other lifecycle event is
   * filtered out.
   */
  private fun isFragmentChangeEvent(event: FragmentEvent): Boolean {
    return event.state == 106
  }
  /**
   * Tab fragments show the bottom bar and mark their own tab after clearing the others.
   * Onboarding, splash, bundle, help and image-editor screens hide the bar. The banner is only
   * touched when the user hasn't purchased, and it is hidden for onboarding, splash and help.
   * Fragments not listed here leave the chrome unchanged.
   */
  private fun onFragmentChanged(event: FragmentEvent) {
    val fragment = event.fragment
    when (fragment) {
      is OnBoardingFragment, is SplashFragment -> {
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.GONE
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).hide()
        }
      }
      is BundleFragment -> {
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.GONE
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).show()
        }
      }
      is EditorHomeFragment -> {
        clearNavSelection()
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.btnEditor).isSelected = true
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).show()
          // One second after the editor home appears, the main-thread timer calls refreshBanner to
          // start banner tracking.
          Completable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
              .doOnComplete { refreshBanner() }
              .subscribe()
        }
      }
      is StoreFragment -> {
        clearNavSelection()
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.btnStore).isSelected = true
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).show()
        }
      }
      is RecentFragment, is RecentNewFragment -> {
        clearNavSelection()
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.btnRecent).isSelected = true
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).show()
        }
      }
      is HelpFragment -> {
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.GONE
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).hide()
        }
      }
      is ImageEditorFragment -> {
        findViewById<BlurView>(R.id.bottomBarControls).visibility = View.GONE
        if(!getAppState(this).isPurchased){
          findViewById<BannerView>(R.id.ad).show()
        }
      }
    }

  }


  private fun refreshBanner() {
    findViewById<BannerView>(R.id.ad).startTracking()
  }

  /**
   * Receives each value from the app state changes: true hides the bundle action button and false
   * shows it.
   */
  private fun updateBundleActionVisibility(hidden: Boolean) {
    findViewById<TextView>(R.id.btnBundleAction).visibility = if (!hidden) View.VISIBLE else View.GONE
  }

  /**
   * Stops the periodic promo from opening subscriptions on an activity that is finishing or
   * already destroyed.
   */
  private fun showSubscriptionsIfAllowed() {
    if (isFinishing || isDestroyed) return
    SubscriptionsFragment.show(this)
  }

  /**
   * Takes Unit so it can be passed as a method reference to doOnNext on the editor close events
   * stream.
   */
  private fun showStoreFragment(t: Unit) {
    StoreFragment.showFragment(this)
  }

  /**
   * Marks the recent tab at once. If a recent screen is already showing, it only scrolls that
   * screen to the top. Otherwise it asks PresetRepository whether any items exist and opens
   * RecentNewFragment when they do, or RecentFragment when they don't. The bundle carries
   * notification extras passed in from onResume.
   */
  private fun openRecent(bundle: Bundle? = null) {
    clearNavSelection()
    findViewById<ConstraintLayout>(R.id.btnRecent).isSelected = true
    if(currentFragment is RecentFragment || currentFragment is RecentNewFragment){
      (currentFragment as? Scrollable)?.scrollToTop()
      return
    }
    // The fragment is added in the success callback, after the item lookup completes.
    resumeDisposable.add(PresetRepository.hasItemsObservable()
        .doOnSuccess {
          openRecentFragment(this@MainActivity, bundle = bundle, it)
        }
        .subscribe())

  }

  private fun openRecentFragment(activity: MainActivity, bundle: Bundle?, hasItems: Boolean) {
    if (hasItems) {
      RecentNewFragment.addFragment(activity, bundle)
    } else RecentFragment.addFragment(activity, bundle)
  }

  /**
   * Same pattern as openRecent: tapping the store tab while the store is showing scrolls it to the
   * top instead of adding another store fragment.
   */
  private fun openStore() {
    clearNavSelection()
    findViewById<ConstraintLayout>(R.id.btnStore).isSelected = true
    if(currentFragment is StoreFragment){
      (currentFragment as? Scrollable)?.scrollToTop()
      return
    }
    StoreFragment.showFragment(this)
  }

  /**
   * Tab buttons switch sections. Drawer items close the end drawer before acting. The promo image
   * and the bundle action open subscriptions only for users who haven't purchased.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.btnRecent -> {
        openRecent()
      }
      R.id.btnStore -> {
        openStore()
      }
      R.id.ivPromo, R.id.btnBundleAction -> {
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
        if (!getAppState(this).isPurchased) {
          SubscriptionsFragment.show(this)
        }
      }
      // This item only closes the drawer; nothing else is opened.
      R.id.btnOurApps -> {
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
      }
      R.id.btnEditor -> {
        EditorHomeFragment.showFragment(this)
      }
      R.id.btnNeedHelp -> {
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
        HelpFragment.showFragment(this)
      }
      R.id.btnSettings -> {
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
        SettingsFragment.showFragment(this)
      }
      R.id.btnContactUs -> {
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
        showSupportDialog()
      }
      R.id.btnPrivacy -> {
        openUrl("https://app-docs.example/files/PrivacyPolicy.pdf")
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
      }
      R.id.btnTerms -> {
        openUrl("https://app-docs.example/files/TermsOfUse.pdf")
        findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    // Swallow touches so they don't reach the content behind the bottom bar
    findViewById<BlurView>(R.id.bottomBarControls).setOnTouchListener{ v,e ->
      return@setOnTouchListener true
    }

    // Every clickable control routes through this activity's onClick.
    findViewById<ConstraintLayout>(R.id.btnStore).setOnClickListener(this)
    findViewById<ConstraintLayout>(R.id.btnRecent).setOnClickListener(this)
    findViewById<ConstraintLayout>(R.id.btnEditor).setOnClickListener(this)
    findViewById<ImageView>(R.id.ivPromo).setOnClickListener(this)
    findViewById<TextView>(R.id.btnBundleAction).setOnClickListener(this)
    findViewById<TextView>(R.id.btnNeedHelp).setOnClickListener(this)
    findViewById<TextView>(R.id.btnContactUs).setOnClickListener(this)
    findViewById<TextView>(R.id.btnOurApps).setOnClickListener(this)
    findViewById<TextView>(R.id.btnTerms).setOnClickListener(this)
    findViewById<TextView>(R.id.btnPrivacy).setOnClickListener(this)
    findViewById<TextView>(R.id.btnSettings).setOnClickListener(this)

    // The store tab starts selected until the first fragment change event re-syncs the tabs.
    findViewById<ConstraintLayout>(R.id.btnStore).isSelected = true

    // Blur setup also starts the promo rotation, so it has to run after setContentView, once the
    // promo views exist.
    setupBlurViews()


    // These subscriptions live in the create scope, so fragment changes, app state, periodic
    // promos and editor close events keep arriving while the activity is paused.
    createDisposable.add(lifecycleManager.fragmentEvents.filter(::isFragmentChangeEvent).doOnNext(::onFragmentChanged).subscribe())
    createDisposable.add(getAppState(this).stateChanges().doOnNext(::updateBundleActionVisibility).subscribe())

    createDisposable.add(PeriodicAction.promoObservable().subscribe {
      showSubscriptionsIfAllowed()
    })
    // Each close event from the image editor brings up the store fragment.
    createDisposable.add(AppActions.getInstance().closeEvents.doOnNext(::showStoreFragment).subscribe())
    // Runs only on a fresh start, because after recreation the fragment manager restores the
    // previous fragments itself.
    if (savedInstanceState == null) SplashFragment.showFragment(this, addToBackStack = false)
  }

  /**
   * The bottom bar blurs the whole content view at radius 20 and uses the window background to
   * clear each frame. The promo strip blurs only the tabs container, at radius 2.
   */
  private fun setupBlurViews() {

    val rootView = window.decorView

    val rootViewContainer = rootView.findViewById<ViewGroup>(android.R.id.content)

    val windowBackground = rootView.background

    findViewById<BlurView>(R.id.bottomBarControls)
        .setupWith(rootViewContainer)
        .setFrameClearDrawable(windowBackground)
        .setBlurAlgorithm(RenderScriptBlur(this))
        .setBlurRadius(20f)
        .setHasFixedTransformationMatrix(true)


    findViewById<BlurView>(R.id.blurViewPromo)
        .setupWith(findViewById<ConstraintLayout>(R.id.clTabsContainer))
        .setBlurAlgorithm(RenderScriptBlur(this))
        .setBlurRadius(2f)

    startPromoRotation()

  }

  // Cycles the promo image every 3 seconds, repeating forever
  private fun startPromoRotation() {
    // One cycle waits 3 s and shows promo_1, waits 3 s and shows promo_3, waits 3 s and shows
    // promo_2, then waits 3 s more before repeating. A full loop therefore takes 12 seconds, the
    // images appear in the order 1, 3, 2, and promo_1 first shows 3 seconds after setup.
    promoTimer = Completable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .doOnComplete { loadPromo1(this) }
        .andThen(Completable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnComplete { loadPromo3(this) })
        .andThen(Completable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnComplete { loadPromo2(this) })
        .andThen(Completable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread()))
        .repeat()
        .subscribe()
    // Kept in the create scope, so the rotation goes on after a pause.
    createDisposable.add(promoTimer!!)
  }

  /**
   * Cross-fades the drawable into the promo image; the three loaders differ only in which drawable
   * they load.
   */
  private fun loadPromo1(activity: MainActivity) {
    Glide.with(activity).load(R.drawable.promo_1).transition(DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.ivPromo))
  }

  private fun loadPromo3(activity: MainActivity) {
    Glide.with(activity).load(R.drawable.promo_3).transition(DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.ivPromo))
  }

  private fun loadPromo2(activity: MainActivity) {
    Glide.with(activity).load(R.drawable.promo_2).transition(DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.ivPromo))
  }


  /**
   * Clears all three tabs so the caller can then mark exactly one as selected.
   */
  private fun clearNavSelection() {
    findViewById<ConstraintLayout>(R.id.btnStore).isSelected = false
    findViewById<ConstraintLayout>(R.id.btnRecent).isSelected = false
    findViewById<ConstraintLayout>(R.id.btnEditor).isSelected = false
  }

  /**
   * Shows the progress overlay as a side effect before returning the install work. hideProgress in
   * showSupportDialog's doFinally removes the overlay again.
   */
  private fun installPreset(context: Context, id: String): CompletableSource {
    findViewById<View>(R.id.viewProgress).visibility = View.VISIBLE
    return AppActions.installPreset(context, id)
  }

  private fun hideProgress() {
    findViewById<View>(R.id.viewProgress).visibility = View.GONE
  }

  /**
   * Each preset id entered in the support dialog is installed through AppActions while the
   * progress overlay shows. The overlay is hidden when the chain ends, on success or error, and
   * errors are only logged.
   */
  fun showSupportDialog() {
    SupportMessageDialog.show(supportFragmentManager)
        .input
        .flatMapCompletable {
          installPreset(this, it)
        }
        .doFinally { hideProgress() }
        .subscribe({}, { SpectrLog.errorWithCause("Error on installing preset", it) })
        .let(resumeDisposable::add)
  }

  /**
   * Back first closes an open drawer. Otherwise the current fragment can consume it through
   * BackableFragment. If the fragment doesn't, the activity finishes when only one back stack
   * entry remains, and pops normally otherwise.
   */
  override fun onBackPressed() {
    if (findViewById<DrawerLayout>(R.id.dlMain).isDrawerOpen(GravityCompat.END)) {
      findViewById<DrawerLayout>(R.id.dlMain).closeDrawer(GravityCompat.END)
    } else if (currentFragment == null) {
      super.onBackPressed()
    } else if ((currentFragment as? BackableFragment)?.onBackPressed() != true) {
      if (hasSingleBackStackEntry()) finish() else super.onBackPressed()
    }
  }

  fun openDrawer() {
    findViewById<DrawerLayout>(R.id.dlMain).openDrawer(GravityCompat.END)
  }

  fun setBottomBarVisible(visible:Boolean) {
    findViewById<BlurView>(R.id.bottomBarControls).visibility = if (visible) View.VISIBLE else View.GONE
  }

  /**
   * Only the onboarding factory and the media selector's creator are registered for building
   * fragments.
   */
  override fun createFragmentSpecs(): List<FragmentCreator> {
    return listOf(BoardingFragmentFactory(), MediaSelector.creator)
  }

  override fun onHomePressed() {
  }

  /**
   * For the free-preset notification action, logs the click event that matches the notification
   * type, using the bundle id as text, then opens the recent screen with the intent extras.
   */
  override fun onResume() {
    super.onResume()
    if(intent!=null){
      when(intent.action){
        "ACTION_OPEN_FREE_PRESET" -> {
          val bundleId = intent.getIntExtra("bundle_id", 0)
          intent.getStringExtra("notification_type")?.let {
            when(it){
              "recent_local" -> ShopEvents.logRecentNotificationClick(bundleId.toString())
              "recent_new" -> ShopEvents.logRecentNewNotificationClick(bundleId.toString())
            }
          }
          openRecent(intent.extras)
          // Clearing the intent keeps a later resume from handling the same notification again and
          // logging a second click.
          intent=null
        }
      }
    }
  }

  /**
   * The toolbar home button goes through the same back handling as the system back button.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

}
