/*
 * Lists recent bundles in a vertical RecyclerView from the fragment_store layout. A tapped row
 * opens a bundle screen in rewarded mode, and the presenter is asked for more rows once the list's
 * end is on screen. showBundles replaces the whole list. On each resume the adapter's lock state
 * is read again from the app's premium flag, and the click stream is subscribed through
 * resumeDisposable.
 */
package io.meltelor.spectr.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.adapter.RecentPresetAdapter
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.bundle.RecentPresenter
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.ui.activity.MainActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The plain recent screen: the recent bundles in one column, each opened as a rewarded bundle, with
 * the store's paging at the end of the list.
 */
class RecentFragment
    : BaseFragment<RecentFragment, RecentPresenter>(::RecentPresenter, R.layout.fragment_store), Scrollable {

    // The launcher builds the fragment through its no-argument constructor reference.
    companion object : FragmentLauncher<RecentFragment>(::RecentFragment)

    private val adapter = RecentPresetAdapter()
    // This is set in onViewCreated, and the scroll listener reads it. Any scroll event before that
    // point would fail on the uninitialised property.
    private lateinit var layoutManager: LinearLayoutManager

    override fun provideView(): RecentFragment = this

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(ViewIds.rvPacks).smoothScrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()
        // This runs again on every resume, so a premium state gained on another screen unlocks the
        // rows when the user returns.
        adapter.unlocked = getAppState().isPremium
        resumeDisposable.add(adapter.clicks.doOnNext(::openBundleFragment).subscribe())
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(ViewIds.rvPacks).apply {
            // The qualified names are needed: inside apply, bare layoutManager and adapter would
            // resolve to the RecyclerView's own properties.
            layoutManager = this@RecentFragment.layoutManager
            adapter = this@RecentFragment.adapter
            addOnScrollListener(loadMoreListener)
        }
        view.findViewById<TextView>(ViewIds.tvTitle).setText(R.string.tab_recent)
        view.findViewById<View>(ViewIds.btnMenu).setOnClickListener {
            (activity as? MainActivity)?.openDrawer()
        }
        view.findViewById<View>(ViewIds.btnSubscribe).setOnClickListener {
            SubscriptionsFragment.show(requireActivity())
        }
    }

    /**
     * Shows the load-more row until the next page arrives, for five seconds at most.
     */
    fun scheduleRefresh() {
        // Posting defers the adapter change to the list's message queue, so the row is not
        // inserted in the middle of a scroll or layout pass.
        requireView().findViewById<RecyclerView>(ViewIds.rvPacks).post { adapter.showLoadMore() }
        // The timer hides the row after five seconds whether or not a page has arrived meanwhile.
        Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { adapter.hideLoadMore() }
            .subscribe()
    }

    fun showBundles(data: List<Bundle>) {
        adapter.replaceItems(data)
    }

    private val loadMoreListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Example: with 8 rows on screen, the first visible at 12, and 20 items, 8 + 12 = 20
            // reaches the count, so startLoad runs. A list of 19 items never pages, and a first
            // position of -1 (no rows laid out) is skipped. Every further scroll event near the
            // end calls startLoad again.
            val first = layoutManager.findFirstVisibleItemPosition()
            if (layoutManager.childCount + first >= layoutManager.itemCount && first >= 0 &&
                layoutManager.itemCount >= 20) presenter.startLoad()
        }
    }

    private fun openBundleFragment(bundle: Bundle) {
        // The selection is logged before the screen opens.
        ShopEvents.logRecentSelect(bundle)
        val args = android.os.Bundle().apply {
            putParcelable("BUNDLE", bundle)
            // Bundles opened from this screen always go to BundleFragment with the rewarded flag
            // set.
            putBoolean("REWARDED", true)
        }
        BundleFragment.addFragment(requireActivity(), args)
    }
}
