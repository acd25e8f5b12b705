/*
 * Shows a two-column staggered grid of bundles and opens a bundle screen either when an item is
 * tapped or when a bundle id arrives in the fragment arguments. onResume moves any "bundle_id"
 * argument into pendingBundleId and subscribes to adapter clicks. showBundles fills the adapter
 * and uses up that pending id once. A scroll listener asks the presenter for more items near the
 * end of the list, and scheduleRefresh shows the adapter's load-more item for five seconds.
 */
package io.meltelor.spectr.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.syvania.core.extensions.dpToPx
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import io.meltelor.spectr.R
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.adapter.RecentAdapter
import io.meltelor.spectr.recent.decor.SpacingDecoration
import io.meltelor.spectr.bundle.RecentNewPresenter
import io.meltelor.spectr.ui.activity.MainActivity
import java.util.concurrent.TimeUnit

class RecentNewFragment
    : BaseFragment<RecentNewFragment, RecentNewPresenter>(::RecentNewPresenter, R.layout.fragment_store), Scrollable, View.OnClickListener {

    companion object : FragmentLauncher<RecentNewFragment>(::RecentNewFragment)

    private lateinit var layoutManager: StaggeredGridLayoutManager

    private val self = this

    // Each getter looks the view up again on every access through requireView, so it throws
    // IllegalStateException before the view is created or after it is destroyed.
    private val recentListView get() = requireView().findViewById<RecyclerView>(R.id.rvPacks)
    private val titleTextView get() = requireView().findViewById<TextView>(R.id.tvTitle)
    private val menuButton get() = requireView().findViewById<View>(R.id.btnMenu)

    override fun provideView(): RecentNewFragment = self
    override fun isDisposeEnabled(): Boolean = false

    private val adapter = RecentAdapter()
    private var pendingBundleId = 0

    override fun scrollToTop() {
        recentListView.smoothScrollToPosition(0)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onResume() {
        super.onResume()

        arguments?.let { args ->
            if (args.containsKey("bundle_id")) {
                // The key is removed after reading, so a later onResume does not set the same id
                // again. A missing or zero value leaves nothing pending, because showBundles only
                // acts when the id is above 0.
                pendingBundleId = args.getInt("bundle_id", 0)
                args.remove("bundle_id")
            }
        }

        // The lock state is read again on every resume, so the adapter follows changes made while
        // the fragment was paused.
        adapter.locked = getAppState().isLocked()

        // A new click subscription is made on every resume and held in resumeDisposable.
        resumeDisposable.add(adapter
            .clicks()
            .doOnNext { bundle ->
                if (bundle.isEmpty()) {
                    // An empty bundle item acts as the lock banner: it logs the banner click and
                    // opens the subscriptions screen instead of a bundle.
                    ShopEvents.logRecentLockBannerClick()
                    activity?.let {
                        SubscriptionsFragment.show(it)
                    }
                } else {
                    // The presenter's answer for this bundle id is passed on as the LOCKED flag of
                    // the opened screen.
                    presenter.hasBundleId(bundle.id).let { locked ->
                        openBundleFragment(bundle, locked)
                    }
                }
            }
            .subscribe()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val decoration = SpacingDecoration(requireContext().dpToPx(4))

        // Two vertical spans. This must be assigned before the scroll listener runs, because the
        // listener reads the lateinit field.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        recentListView.run {
            // The this@ qualifier is needed because inside run the receiver's own layoutManager
            // and adapter properties would shadow the fragment's fields.
            layoutManager = this@RecentNewFragment.layoutManager
            adapter = this@RecentNewFragment.adapter
            addItemDecoration(decoration)
            addOnScrollListener(loadMoreListener)
        }

        titleTextView.run {
            setText(R.string.app_name)
            isAllCaps = true
        }

        menuButton.setOnClickListener {
            (activity as? MainActivity)?.openDrawer()
        }

    }

    fun scheduleRefresh() {
        // Posting defers showLoadMore to the list's message queue, so it runs after any layout
        // pass that is already under way.
        recentListView.post {
            adapter.showLoadMore()
        }

        // After five seconds on the main thread, the load-more item is hidden again
        io.reactivex.Completable
            .timer(5, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                hideLoadMore()
            }
            .subscribe()
    }

    fun showBundles(data: List<Bundle>) {
        adapter.replaceItems(data)
        // The pending id is tried against the first list delivered and then cleared whether or not
        // it matched. For example, pending 7 with no bundle 7 in the data opens nothing and is not
        // retried on a later load.
        if (pendingBundleId > 0) {
            val cachedBundle = data.firstOrNull { it.id == pendingBundleId }
            if (cachedBundle != null) {
                openBundleFragment(cachedBundle)
            }
            pendingBundleId = 0
        }
    }

    private fun hideLoadMore() {
        adapter.hideLoadMore()
    }


    private val loadMoreListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // childCount counts the item views laid out at the moment, not the whole data set.
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            // The smallest first-visible position across the two spans, so the check below uses
            // the topmost visible row.
            val firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null)
            var firstVisibleItem = 0
            for (i in firstVisibleItems.indices) {
                if (i == 0) {
                    firstVisibleItem = firstVisibleItems[i]
                } else if (firstVisibleItems[i] < firstVisibleItem) {
                    firstVisibleItem = firstVisibleItems[i]
                }
            }

            // For example, 6 visible views, topmost position 14 and 20 items give 20 >= 20, so
            // loading starts; with 18 items it never starts. The >= 0 check rejects
            // RecyclerView.NO_POSITION (-1), which is returned when a span has no visible item.
            if (visibleItemCount + firstVisibleItem >= totalItemCount
                && firstVisibleItem >= 0
                && totalItemCount >= 20) presenter.startLoad()
        }
    }

    // locked defaults to false, so bundles opened from a pending id in showBundles always open
    // unlocked. REWARDED is always true.
    private fun openBundleFragment(bundle: Bundle, locked: Boolean = false) {
        ShopEvents.logRecentSelect(bundle)
        val args = android.os.Bundle().apply {
            putParcelable("BUNDLE", bundle)
            putBoolean("REWARDED", true)
            putBoolean("LOCKED", locked)
        }
        BundleFragment.addFragment(requireActivity(), args)
    }
}
