/*
 * Runs the Recent tab against server data whose recent list is empty. In that case the tab opens
 * RecentFragment, a plain list, instead of the feed. The class's rules copy the server's data into
 * a temporary folder, clear "recent" and point the api.data.dir property at the copy, all before
 * the server starts. The test then writes a bundle straight into the database and checks that the
 * open list shows it and opens it as rewarded.
 */
package io.meltelor.spectr.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import io.meltelor.spectr.R
import io.meltelor.spectr.db.DatabaseHolder
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.BundleType
import io.meltelor.spectr.model.PresetMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Calendar

/** The plain recent screen, which the Recent tab opens while the recent feed is still empty. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecentScreenTest {

    companion object {
        /**
         * As the outermost rule, the folder exists before the data is copied into it and is
         * deleted only after the server has stopped.
         */
        private val data = TemporaryFolder()

        /** The server's data with no recent bundles. */
        private val noRecent = object : ExternalResource() {
            override fun before() {
                val dir = data.newFolder("data")
                // listFiles gives null when stubs/server/data does not exist relative to the
                // working directory, and the `!!` then fails the whole class.
                File("stubs/server/data").listFiles()!!.forEach { it.copyTo(File(dir, it.name)) }
                val json = File(dir, "api.json")
                // Only the "recent" key is replaced, with an empty array; every other key of
                // api.json keeps its value.
                json.writeText(JsonParser.parseString(json.readText()).asJsonObject.apply { add("recent", JsonArray()) }.toString())
                System.setProperty("api.data.dir", dir.path)
            }

            override fun after() {
                System.clearProperty("api.data.dir")
            }
        }

        /**
         * The rules start from the outside in: the folder, then the emptied data and its property,
         * then the server. They end in reverse order, so the property is cleared only after the
         * server has stopped.
         */
        @JvmField
        @ClassRule
        val api: RuleChain = RuleChain.outerRule(data).around(noRecent).around(ServerRule())
    }

    @Test
    fun `the Recent tab opens the plain recent screen, which lists recent bundles as they arrive and opens them as rewarded`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnRecent)
        activity.awaitScreen("RecentFragment")
        val list = activity.findViewById<RecyclerView>(R.id.rvPacks)
        assertEquals(0, list.adapter!!.itemCount)

        val arrived = Bundle(601, "Arrived", "recent", 0f, Calendar.getInstance(), "", type = BundleType.RECENT, position = 0, cover = "")
        // The inserts run on a separate thread that is joined at once, so both rows exist before
        // the wait; the list must then pick them up without any help from the test.
        Thread {
            DatabaseHolder.requireValue.presetDao.insertPresetMeta(PresetMeta(90601, "Arrived", 601, "", "", "", false))
            DatabaseHolder.requireValue.bundleDao.insertBundle(arrived)
        }.apply { start(); join() }
        // childCount counts laid-out rows, so this waits until the list has actually drawn the new
        // bundle.
        waitUntil("the arrived bundle") { list.childCount == 1 }
        assertEquals("Arrived", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        list.getChildAt(0).performClick()
        val bundle = activity.awaitScreen("BundleFragment")
        assertTrue(bundle.requireArguments().getBoolean("REWARDED"))
    }
}
