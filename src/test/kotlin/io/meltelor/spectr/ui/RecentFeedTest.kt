/*
 * Robolectric tests that start MainActivity against the class's local API server and check the
 * Recent tab's feed. `recentTab` is the shared entry: it launches, waits for StoreFragment, taps
 * btnRecent, and waits until RecentNewFragment holds its first page of 21 items. `row` scrolls to
 * a position before reading it, because the staggered grid binds only rows near the viewport. The
 * server is a class rule, so every test shares one server and its request log.
 */
package io.meltelor.spectr.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.meltelor.spectr.R
import io.meltelor.spectr.adapter.RecentAdapter
import io.meltelor.spectr.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The recent feed from the app's start: the Recent tab and the reminder's deep link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecentFeedTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    private fun MainActivity.feed(): RecyclerView = findViewById(R.id.rvPacks)

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound view, so the scroll
     * comes first, and the wait lets the main looper lay the row out.
     */
    private fun MainActivity.row(position: Int): View {
        feed().scrollToPosition(position)
        waitUntil("row $position") { feed().findViewHolderForAdapterPosition(position) != null }
        return feed().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The cast holds only while the feed uses a StaggeredGridLayoutManager; a full-span row
     * stretches across both columns.
     */
    private fun View.fullSpan() = (layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan

    private fun recentTab(): MainActivity {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnRecent)
        activity.awaitScreen("RecentNewFragment")
        // Of the 21 items, one is the header at position 10, which leaves 20 bundles; that count
        // is why the next page's request checked below asks for start=20.
        waitUntil("the first page") { activity.feed().adapter!!.itemCount == 21 }
        return activity
    }

    @Test
    fun `the feed shows ten free rows, then the locked-section header to the subscriptions, then two columns`() {
        val activity = recentTab()
        val first = activity.row(0)
        assertTrue(first.fullSpan())
        assertEquals("Recent 23", first.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tvBadge).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.ivLock).visibility)
        val locked = activity.row(11)
        assertFalse(locked.fullSpan())
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.ivLock).visibility)
        val header = activity.row(10)
        assertTrue(header.fullSpan())
        header.performClick()
        idle()
        waitUntil("the subscriptions") { activity.supportFragmentManager.findFragmentByTag("SubscriptionsFragment")?.isResumed == true }
    }

    @Test
    fun `a tap opens the bundle as rewarded, locked past the first ten`() {
        val activity = recentTab()
        // Position 0 is a free row; position 12 lies past the header at 10, in the locked part.
        for ((position, locked) in listOf(0 to false, 12 to true)) {
            activity.row(position).performClick()
            val bundle = activity.awaitScreen("BundleFragment")
            assertTrue(bundle.requireArguments().getBoolean("REWARDED"))
            assertEquals(locked, bundle.requireArguments().getBoolean("LOCKED"))
            // Going back restores the feed, so the next pass can find its row.
            activity.onBackPressed()
            activity.awaitScreen("RecentNewFragment")
        }
    }

    @Test
    fun `the feed loads the next page at its end, and a second tap of the tab scrolls to the top`() {
        val activity = recentTab()
        // Reaching position 20, the last of the first page, makes the feed ask for more; the next
        // page brings it to 24.
        activity.row(20)
        waitUntil("the next page") { activity.feed().adapter!!.itemCount == 24 }
        assertTrue(api.server.requests.any { it.startsWith("/recent?") && "start=20" in it })
        activity.click(R.id.btnRecent)
        // The tab's second tap scrolls to the top; the idle gives that scroll time to finish.
        idle(2000)
        // Each column reports its own first visible position, so the smallest of them is the top
        // row; passing null lets the manager allocate the array.
        assertEquals(0, (activity.feed().layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null).min())
    }

    @Test
    fun `the reminder's deep link opens its bundle once the feed has it, and the tab the feed again`() {
        // The intent carries the reminder's action, bundle 515 and its notification type, as a
        // notification would.
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction("ACTION_OPEN_FREE_PRESET").putExtra("bundle_id", 515).putExtra("notification_type", "recent_local")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val bundle = activity.awaitScreen("BundleFragment")
        // After three more seconds the bundle must still be the current screen, so a feed load
        // that lands later has not replaced it.
        idle(3000)
        assertEquals("BundleFragment", activity.screen()!!.javaClass.simpleName)
        assertEquals("Recent 15", activity.findViewById<TextView>(R.id.bundleName).text.toString())
        assertTrue(bundle.requireArguments().getBoolean("REWARDED"))
        activity.click(R.id.btnRecent)
        activity.awaitScreen("RecentNewFragment")
    }
}
