/*
 * Drives RecentAdapter, RecentPresetAdapter and PresetAdapter through real RecyclerViews measured
 * at a fixed size, so view holders are created and bound as they would be on screen. Each test
 * builds a list with shown, changes the adapter's data, then calls relayout before asserting, so
 * the new rows are measured and bound. What the tests read back is item counts, view types per
 * position, bound text, the click streams and the log lines.
 */
package io.meltelor.spectr.adapter

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.test.core.app.ApplicationProvider
import io.meltelor.spectr.R
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.BundleType
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.ui.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

/** The rules of the recent feed's and the bundle pager's adapters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h640dp-xhdpi")
class FeedAdaptersTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun bundle(id: Int, name: String = "Recent $id") =
        Bundle(id, name, "", 0f, Calendar.getInstance(), "", type = BundleType.RECENT, position = 0, cover = "").apply {
            presets = listOf(PresetMeta(id * 10, name, id, "", "", "pic://$id", false))
        }

    /** A list of 360 x 2000 px showing the adapter, laid out. */
    private fun shown(adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager): RecyclerView {
        // A new list per call, so each adapter is attached to a list of its own.
        val list = RecyclerView(context)
        list.layoutManager = layoutManager
        list.adapter = adapter
        FrameLayout(context).addView(list)
        relayout(list)
        return list
    }

    private fun relayout(list: RecyclerView) {
        // idle() runs before the measure so the laid-out rows match the data set just before.
        idle()
        // Exact specs of 720 x 4000 px, which is 360 x 2000 dp at the xhdpi qualifier of this
        // class, so rows are laid out with no window.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
    }

    /**
     * The view type of every position, in adapter order.
     */
    private fun RecentAdapter.types() = (0 until itemCount).map { getItemViewType(it) }

    @Test
    fun `fewer than ten recent bundles show without the locked-section header`() {
        val adapter = RecentAdapter()
        val list = shown(adapter, StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        adapter.replaceItems((1..5).map { bundle(it) })
        relayout(list)
        assertEquals(5, adapter.itemCount)
        // With five bundles each position has view type 1 and no other type appears.
        assertEquals(List(5) { 1 }, adapter.types())
    }

    @Test
    fun `rows that change in place are redrawn`() {
        val adapter = RecentAdapter()
        val list = shown(adapter, StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        adapter.replaceItems((1..12).map { bundle(it) })
        relayout(list)
        // Same ids with new names: the row at position 0 must show the new name after the
        // relayout, not the text it was first bound with.
        adapter.replaceItems((1..12).map { bundle(it, "Renamed $it") })
        relayout(list)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Renamed 1", first.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun `an unlocked feed has no blank cell where the header would be, and gets the header back when locked again`() {
        val adapter = RecentAdapter()
        val list = shown(adapter, StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        // Locked before the data arrives: 12 bundles give 12 items, and position 10 still holds a
        // bundle.
        adapter.locked = true
        adapter.replaceItems((1..12).map { bundle(it) })
        relayout(list)
        assertEquals(12, adapter.itemCount)
        assertFalse(adapter.getItem(10)!!.isEmpty())
        // After unlocking, the count grows by one and position 10 becomes an empty item of view
        // type 3.
        adapter.locked = false
        relayout(list)
        assertEquals(13, adapter.itemCount)
        assertTrue(adapter.getItem(10)!!.isEmpty())
        assertEquals(3, adapter.types()[10])
    }

    @Test
    fun `a tap on a row whose list is being replaced reports nothing`() {
        val feed = RecentAdapter()
        val plain = RecentPresetAdapter()
        val lists = listOf(shown(feed, StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)),
            shown(plain, LinearLayoutManager(context)))
        feed.replaceItems((1..3).map { bundle(it) })
        plain.replaceItems((1..3).map { bundle(it) })
        lists.forEach(::relayout)
        // The first child of each list is kept while the data is still there; after both adapters
        // are emptied these views stand for positions that no longer exist, and clicking them must
        // emit nothing on either click stream.
        val rows = lists.map { it.getChildAt(0) }
        feed.replaceItems(emptyList())
        plain.replaceItems(emptyList())
        val taps = feed.clicks().mergeWith(plain.clicks).test()
        rows.forEach { it.performClick() }
        taps.assertNoValues()
    }

    @Test
    fun `a preset card binds once per bind`() {
        val adapter = PresetAdapter()
        val list = shown(adapter, LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        adapter.setPresets(bundle(7).presets)
        relayout(list)
        // Logs are cleared so that only the rebind caused by this one notifyItemChanged is
        // counted: exactly one log line naming "Recent 7" with " -> " must follow it.
        ShadowLog.clear()
        adapter.notifyItemChanged(1)
        relayout(list)
        assertEquals(1, ShadowLog.getLogs().count { "Recent 7" in it.msg && " -> " in it.msg })
    }
}
