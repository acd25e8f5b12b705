/*
 * Tests the media picker dialog that MediaSelector.select opens against the fake media store. It
 * covers the folder overview, opening a folder, ordered multi-selection with a limit, confirming
 * or closing, the single-photo shortcut, and a store that starts refusing queries. open subscribes
 * to the result and idles the main looper. shown turns every list cell into a string, so a test
 * can compare the whole screen as one list. The activity is reached through its controller, so a
 * test can pause and resume it.
 */
package io.meltelor.media

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.meltelor.media.MediaFixtures.awaitEquals
import io.meltelor.media.MediaFixtures.idle
import io.meltelor.media.model.ImportResult
import io.meltelor.media.model.MediaFile
import io.meltelor.media.ui.fragment.MediaSelectorFragment
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = MediaTestApp::class, qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPickerTest {
    private val app = ApplicationProvider.getApplicationContext<MediaTestApp>()
    private lateinit var controller: ActivityController<AppCompatActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        MediaFixtures.store()
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(R.style.Theme_Gray_Media_Dialog) }.setup()
    }

    private fun open(photos: Boolean = false, multi: Boolean = true, max: Int = 9): TestObserver<ImportResult> =
        MediaSelector(app).select(activity, photos, source = false, multiSelection = multi, maxItems = max).test().also { idle() }

    /**
     * The nullable cast gives null once the picker is dismissed, which tests check.
     */
    private val picker get() = activity.supportFragmentManager.findFragmentByTag("MediaSelectorFragment") as MediaSelectorFragment?
    private val list get() = picker!!.requireView().findViewById<RecyclerView>(R.id.listRecyclerView)

    /**
     * Every adapter position must have a view holder at that moment, or the !! throws.
     */
    private fun cells() = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    /** What the picker shows: a folder as "name (count)", a file as its path with its selection number. */
    private fun shown() = cells().map { cell ->
        when (val item = cell.tag) {
            is MediaFile -> item.dataPath + cell.findViewById<TextView>(R.id.selectionView).text.let { if (it.isEmpty()) "" else " #$it" }
            else -> "${cell.findViewById<TextView>(R.id.label).text} (${cell.findViewById<TextView>(R.id.title).text})"
        }
    }

    private fun openFolder(name: String) {
        // Taps the title of the first header whose label matches the name.
        cells().first { it.findViewById<TextView>(R.id.label)?.text == name }.findViewById<View>(R.id.title).performClick()
        idle()
    }

    private fun tap(file: File) {
        // Files are matched by the MediaFile in the cell's tag; header cells fail the as? cast and
        // are skipped.
        cells().single { (it.tag as? MediaFile)?.dataPath == file.path }.findViewById<View>(R.id.thumbnail).performClick()
        idle()
    }

    /**
     * Collects, depth first, every TextView text under a view, so a message anywhere in the dialog
     * can be found.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun listsFoldersWithTheirNewestFilesOpensAFolderAndGoesBack() {
        val camera = (1L..7L).map { MediaFixtures.picture(app, "Camera", it) }
        val clip = MediaFixtures.video(app, "Movies", 8)
        val still = MediaFixtures.picture(app, "Movies", 9)

        open()
        // Folders are ordered by their newest file: Movies (added at 9) comes before Camera. Each
        // header is followed by at most six of its newest files, so Camera shows files 7 down to
        // 2.
        val folders = listOf("Movies (2 files)", still.path, clip.path, "Camera (7 files)") + camera.reversed().take(6).map { it.path }
        awaitEquals(folders) { shown() }

        openFolder("Camera")
        // An opened folder lists all seven of its files, newest first.
        assertEquals(camera.reversed().map { it.path }, shown())

        // The first back press returns from the folder to the overview; the second closes the
        // picker.
        picker!!.dialog!!.onBackPressed()
        awaitEquals(folders) { shown() }
        picker!!.dialog!!.onBackPressed()
        idle()
        assertEquals(null, picker)
    }

    @Test
    fun picksInOrderUpToTheMaximumAndSaysSoPastIt() {
        val (a, b, c) = (1L..3L).map { MediaFixtures.picture(app, "Camera", it) }
        open(max = 2)
        awaitEquals(listOf("Camera (3 files)", c.path, b.path, a.path)) { shown() }
        val title = picker!!.requireView().findViewById<TextView>(R.id.listTitleText)
        assertEquals("Select", title.text)

        tap(c)
        tap(a)
        // Selection numbers follow tap order, not list order: c is #1 and a is #2.
        assertEquals(listOf("Camera (3 files)", "${c.path} #1", b.path, "${a.path} #2"), shown())
        assertEquals("2 selected", title.text)

        tap(b)
        // A third pick past the limit of 2 leaves b unselected and shows the limit message.
        assertEquals(b.path, shown()[2])
        assertTrue("You can select up to 2 items" in texts(picker!!.dialog!!.window!!.decorView))

        tap(c)
        // Deselecting c renumbers a to #1.
        assertEquals(listOf("Camera (3 files)", c.path, b.path, "${a.path} #1"), shown())
        assertEquals("1 selected", title.text)
    }

    @Test
    fun confirmsAndHandsTheFilesBackOrClosesWithNothing() {
        val (a, b) = (1L..2L).map { MediaFixtures.picture(app, "Camera", it) }
        val confirmed = open()
        awaitEquals(3) { shown().size }
        tap(a)
        tap(b)
        picker!!.requireView().findViewById<View>(R.id.confirmButton).performClick()
        idle()
        // The confirmed files come back in tap order.
        confirmed.assertValue { it.mediaFiles.map(MediaFile::dataPath) == listOf(a.path, b.path) }
        assertEquals(null, picker)

        val closed = open()
        awaitEquals(3) { shown().size }
        tap(a)
        // Tapping the preview image closes the picker; the result completes with no value.
        picker!!.requireView().findViewById<View>(R.id.previewImage).performClick()
        idle()
        closed.assertNoValues().assertComplete()
        assertEquals(null, picker)
    }

    @Test
    fun aSingleItemPickOfPhotosConfirmsAtOnce() {
        MediaFixtures.video(app, "Camera", 1)
        val still = MediaFixtures.picture(app, "Camera", 2)
        val result = open(photos = true, multi = false)
        // With photos = true the video is left out, so Camera counts 1 file.
        awaitEquals(listOf("Camera (1 file)", still.path)) { shown() }

        tap(still)
        // A single-item pick confirms on the tap itself, without the confirm button.
        result.assertValue { it.mediaFiles.single().dataPath == still.path }
        assertEquals(null, picker)
    }

    @Test
    fun aStoreThatFailsLeavesTheListAsItWasAndNoErrorUnhandled() {
        val still = MediaFixtures.picture(app, "Camera", 1)
        open()
        awaitEquals(listOf("Camera (1 file)", still.path)) { shown() }

        // The provider is swapped, so from here every query throws SecurityException.
        MediaFixtures.deny()
        controller.pause().resume()
        // The sync that the resume starts fails; opening a folder then filters that failed sync.
        awaitEquals(true) { openFolder("Camera"); MediaFixtures.logged("Media", "Error on load Folder (Camera)") }
        assertEquals(listOf("Camera (1 file)", still.path), shown())
        // After the failure the footer panel stays hidden.
        assertEquals(View.GONE, picker!!.requireView().findViewById<View>(R.id.listFooterPanel).visibility)
        // The failure never reaches RxJava's global handler.
        awaitEquals(emptyList<Throwable>()) { MediaFixtures.unhandled() }
    }
}
