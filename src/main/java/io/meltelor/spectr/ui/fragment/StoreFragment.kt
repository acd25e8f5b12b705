/*
 * Shows purchasable bundles in a vertical list that asks the presenter for more items as the user
 * reaches its end, and opens a bundle's screen when one is tapped. onViewCreated must run before
 * scrolling can happen, because it creates the layout manager that the scroll listener reads and
 * attaches the adapter. Each onResume subscribes to adapter clicks and, for non-premium users with
 * an active offer, starts a one-second ticker that redraws the offer countdown. onResume also
 * places the list below either the offer banner or the toolbar.
 */
package io.meltelor.spectr.ui.fragment

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvania.core.extensions.offerStartMillis
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.adapter.BundleAdapter
import io.meltelor.spectr.bundle.StorePresenter
import io.meltelor.spectr.ui.activity.MainActivity
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class StoreFragment :
    BaseFragment<StoreFragment, StorePresenter>(presenterConstructor = { StorePresenter() }, layout = R.layout.fragment_store),
    Scrollable,
    View.OnClickListener {

    companion object : FragmentLauncher<StoreFragment>(creator = { StoreFragment() })

    private val self: StoreFragment = this
    private val adapter = BundleAdapter()
    // Assigned in onViewCreated before the scroll listener is attached, so the listener can rely
    // on it.
    private lateinit var layoutManager: LinearLayoutManager

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val pastVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
            // Load the next page once the end of the list is visible
            if (visibleItemCount + pastVisibleItem >= totalItemCount && pastVisibleItem >= 0 && totalItemCount >= 20) {
                // This runs on every scroll event while the condition holds: with 20 items, first
                // visible position 12 and 8 rows shown, 12 + 8 >= 20 starts a load; the -1
                // position of an empty list and lists under 20 items never start one.
                presenter.startLoad()
            }
        }
    }

    // Posting to the list defers showing the load-more row to its next UI pass, and a main-thread
    // timer hides it again after five seconds.
    fun scheduleRefresh() {
        requireView().findViewById<RecyclerView>(ViewIds.rvPacks).post { adapter.showLoadMore() }

        Completable
            .timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { onReloadTimeout() }
            .subscribe()
    }

    private fun onReloadTimeout() {
        adapter.hideLoadMore()
    }

    fun showBundles(data: List<Bundle>) {
        adapter.replaceItems(data)
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(ViewIds.rvPacks).smoothScrollToPosition(0)
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    override fun onResume() {
        super.onResume()
        // Every bundle the adapter emits as clicked is logged and opened via onBundleSelected.
        resumeDisposable.add(adapter.clicks.doOnNext(::onBundleSelected).subscribe())
        // Premium users see all bundles unlocked.
        adapter.setUnlocked(getAppState().isPremium)
        if (!getAppState().isPremium) {
            if (getAppState().isOfferActive()) {
                // The countdown ticker runs only for non-premium users while an offer is active,
                // and is kept in resumeDisposable with the click subscription.
                resumeDisposable.add(
                    Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .doOnNext(::onOfferTick)
                        .subscribe()
                )
            }
        }
        requireView().findViewById<View>(ViewIds.rvPacks).updateLayoutParams<ConstraintLayout.LayoutParams> {
            // The banner shows whenever an offer is active, but the list is anchored to it only
            // for non-premium users; premium users stay anchored to the toolbar.
            requireView().findViewById<View>(ViewIds.ltoBanner).visibility =
                if (getAppState().isOfferActive()) View.VISIBLE else View.GONE
            topToBottom =
                if (!getAppState().isPremium && getAppState().isOfferActive()) {
                    R.id.ltoBanner
                } else {
                    R.id.toolbar
                }
        }
    }

    private fun onOfferTick(l: Long) {
        updateOfferCountdown()
    }

    private fun onBundleSelected(bundle: Bundle) {
        ShopEvents.logStoreSelect(bundle)
        // Uses the platform Bundle, not the model Bundle, to carry the selected item under the
        // "BUNDLE" key.
        val args = android.os.Bundle()
        args.putParcelable("BUNDLE", bundle)
        BundleFragment.addFragment(requireActivity(), args)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built before the RecyclerView setup below, which hands this same instance to the list.
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rvPacks).apply {
            layoutManager = this@StoreFragment.layoutManager
            adapter = this@StoreFragment.adapter
            addOnScrollListener(scrollListener)
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).apply {
            setText(R.string.app_name)
            isAllCaps = true
        }

        // Fills the timer text at once, so it does not stay empty until the first tick after
        // onResume.
        if (requireActivity().getAppState().isOfferActive()) {
            updateOfferCountdown()
        }

        requireView().findViewById<View>(ViewIds.btnMenu).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.btnMenu).setOnClickListener {
            onMenuClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.btnSubscribe).setOnClickListener {
            onSubscribeClick(it)
        }
    }

    private fun onMenuClick(view: View) {
        (activity as? MainActivity)?.openDrawer()
    }

    private fun onSubscribeClick(view: View) {
        SubscriptionsFragment.show(requireActivity())
    }

    private fun updateOfferCountdown() {
        // Returns without change when the fragment has no context.
        val ctx: Context? = context
        if (ctx != null) {
            // The offer lasts three hours from its start
            val leftMs: Long = ctx.offerStartMillis + TimeUnit.HOURS.toMillis(3) - System.currentTimeMillis()
            // When no time is left the text keeps its last value; with 90 minutes left, 5,400,000
            // ms becomes 5400 s and formats as "1:30:00".
            if (leftMs > 0) {
                requireView().findViewById<TextView>(ViewIds.tvOfferTimer).run {
                    text = String.format(Locale.US, getString(R.string.offer_ends_in), DateUtils.formatElapsedTime(abs(TimeUnit.MILLISECONDS.toSeconds(leftMs))))
                }
            }
        }
    }

    // Gives the base class this fragment as the view for its presenter.
    override fun provideView(): StoreFragment = self

    fun isBannerEnabled(): Boolean = false

}
