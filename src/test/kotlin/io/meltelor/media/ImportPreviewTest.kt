/*
 * Tests the import preview that a media select with source enabled shows after the picker. The
 * picked files appear as pages; a picture page can be cropped to a ratio, rotated and scaled; and
 * the confirmed result lists the edited files. Each test fills the fake media store, picks through
 * the real picker with pick, then works on the preview fragment found by its tag. find searches
 * under the preview's view by default. cropView is the crop frame in the page at adapter position
 * 1, so that page must have a view holder.
 */
package io.meltelor.media

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import io.meltelor.media.MediaFixtures.awaitEquals
import io.meltelor.media.model.ImportResult
import io.meltelor.media.model.MediaFile
import io.meltelor.media.ui.fragment.ImportPreviewFragment
import io.meltelor.media.ui.view.CropViewExt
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = MediaTestApp::class, qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImportPreviewTest {
    private val app = ApplicationProvider.getApplicationContext<MediaTestApp>()
    /**
     * The theme is set before setup so that the activity and its dialogs inflate with it.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(R.style.Theme_Gray_Media_Dialog) }.setup().get()

    /**
     * The fake media store is registered before each test, so pick can find the files the test
     * adds.
     */
    @Before
    fun setUp() = MediaFixtures.store()

    private fun <T : View> find(id: Int, root: View = preview.requireView()): T = root.findViewById(id)
    private val preview get() = activity.supportFragmentManager.findFragmentByTag("ImportPreviewFragment") as ImportPreviewFragment
    private val pages get() = find<RecyclerView>(R.id.recyclerView)
    private val controls get() = find<View>(R.id.modificationControls)
    private val cropView get() = find<CropViewExt>(R.id.crop_frame, pages.findViewHolderForAdapterPosition(1)!!.itemView)

    /** Picks the files in the picker of a select that goes through the import preview. */
    private fun pick(vararg files: File): TestObserver<ImportResult> {
        // source = true sends the confirmed pick through the import preview; the result emits only
        // once the preview is confirmed.
        val result = MediaSelector(app).select(activity, photos = false, source = true, multiSelection = true, maxItems = 9).test()
        val list = { activity.supportFragmentManager.findFragmentByTag("MediaSelectorFragment")!!.requireView().findViewById<RecyclerView>(R.id.listRecyclerView) }
        // The picker list shows one folder header plus the files. Every file here sits in one
        // folder, so the wait is for size + 1 items.
        awaitEquals(files.size + 1) { list().adapter!!.itemCount }
        for (file in files) {
            // Positions 1 to size are the files that follow the header at position 0.
            val cells = (1..files.size).map { list().findViewHolderForAdapterPosition(it)!!.itemView }
            cells.single { (it.tag as MediaFile).dataPath == file.path }.findViewById<View>(R.id.thumbnail).performClick()
        }
        activity.supportFragmentManager.findFragmentByTag("MediaSelectorFragment")!!.requireView().findViewById<View>(R.id.confirmButton).performClick()
        return result
    }

    /** Drags a wheel [dx] pixels to the right. */
    private fun drag(wheel: View, dx: Float) {
        val time = SystemClock.uptimeMillis()
        // Down at x 200, a move by dx, and an up at the moved point, all stamped with the same
        // time.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 200f + dx, MotionEvent.ACTION_UP to 200f + dx)) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 20f, 0))
        }
    }

    @Test
    fun showsThePickedFilesAndCropsAPictureToARatioRotatedAndScaled() {
        val still = MediaFixtures.picture(app, "Camera", 1, 120, 80)
        val clip = MediaFixtures.video(app, "Camera", 2)
        val result = pick(still, clip)

        awaitEquals(4) { pages.adapter!!.itemCount }
        // The crop page loads the picked still as its input.
        awaitEquals(still.path) { cropView.cropImageView.imageInputPath }
        assertTrue(find<View>(R.id.switcherPanel).isShown)

        cropView.performClick()
        awaitEquals(true) { controls.isShown }
        // In crop mode the preview's own confirm button is hidden.
        assertEquals(View.GONE, find<View>(R.id.confirmButton).visibility)

        find<android.view.ViewGroup>(R.id.footerPanel, controls).getChildAt(0).performClick()
        // The first ratio in the footer is 1:1.
        assertEquals(1f, cropView.cropImageView.targetAspectRatio)

        find<View>(R.id.rotatePanel, controls).performClick()
        drag(find(R.id.wheelWheel, controls), -420f)
        // 420 px of leftward drag gives 10 degrees, about 42 px per degree here. The label shows
        // one decimal and a degree sign.
        assertEquals(10f, cropView.cropImageView.currentAngle, 0.01f)
        assertEquals("10.0°", find<TextView>(R.id.wheelLabel, controls).text)

        find<View>(R.id.scalePanel, controls).performClick()
        val scale = cropView.cropImageView.currentScale
        drag(find(R.id.dialogWheel, controls), -1500f)
        // A leftward drag on the scale wheel enlarges the picture.
        assertTrue(cropView.cropImageView.currentScale > scale)

        find<View>(R.id.confirmButton, controls).performClick()
        // The confirmed crop is written to crop_1.jpg in the cache directory.
        val cropped = File(app.cacheDir, "crop_1.jpg")
        awaitEquals(false) { controls.isShown }
        val (width, height) = MediaFixtures.size(cropped.path)
        // The 1:1 ratio gives a square file, even after rotating and scaling.
        assertEquals(width, height)

        find<View>(R.id.confirmButton).performClick()
        // The result lists the cropped file where the still was, in pick order, with the video
        // unchanged.
        awaitEquals(listOf(cropped.path, clip.path)) { result.values().single().mediaFiles.map(MediaFile::dataPath) }
    }

    @Test
    fun aCropThatFailsStaysInCropModeWithNoErrorUnhandled() {
        val still = MediaFixtures.picture(app, "Camera", 1)
        pick(still)
        awaitEquals(still.path) { cropView.cropImageView.imageInputPath }
        cropView.performClick()
        awaitEquals(true) { controls.isShown }

        // Deleting the source makes the crop fail when it is confirmed.
        still.delete()
        find<View>(R.id.confirmButton, controls).performClick()
        awaitEquals(true) { MediaFixtures.logged("Media", "Error on Import image modification") }
        // After the failure the preview stays in crop mode and only logs the error.
        assertTrue(controls.isShown)
        assertEquals(View.GONE, find<View>(R.id.contentFrame).visibility)
        // The error never reaches RxJava's global handler.
        assertEquals(emptyList<Throwable>(), MediaFixtures.unhandled())
    }
}
