/*
 * Drives the image editor end to end under Robolectric with native graphics. It opens the editor
 * through AppActions on a host activity, then checks both the screen and the GPU filters in the
 * editor's chain. Every test starts with open, which stores the result observer and the
 * destination file and waits until the fragment is ready to use. The tool, tapFilter, filter and
 * lut helpers act on that open fragment, so they can only run after open. ShadowGpuImage's list of
 * rendered filters is cleared before each test, so save checks see only renders from the current
 * test.
 */
package io.meltelor.image

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import com.syvania.core.BaseApplication
import io.meltelor.image.adapter.FiltersAdapter
import io.meltelor.image.adapter.PacksAdapter
import io.meltelor.image.filter.GpuLutFilter
import io.meltelor.image.ui.fragment.ImageEditorFragment
import io.meltelor.image.ui.view.IntRangeSeekBar
import io.meltelor.image.ui.view.modification.ImageModificationView
import io.meltelor.media.ShadowMediaDirs
import io.reactivex.observers.TestObserver
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import io.meltelor.image.filter.HighlightsFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = EditorTestApp::class, shadows = [ShadowGpuImage::class, ShadowMediaDirs::class],
        instrumentedPackages = ["jp.co.cyberagent.android.gpuimage"])
class ImageEditorTest {
    private val app = ApplicationProvider.getApplicationContext<EditorTestApp>()
    private lateinit var activity: EditorHostActivity
    /**
     * Emits the saved file's path once on save, and completes without a value on cancel, as the
     * tests below check.
     */
    private lateinit var result: TestObserver<String>
    /**
     * Set by open; a save that does not go to the gallery writes here.
     */
    private lateinit var dst: File

    @Before
    fun setUp() {
        ShadowGpuImage.rendered.clear()
        // A new activity for each test, so editor() finds only the editor that this test opens.
        activity = Robolectric.buildActivity(EditorHostActivity::class.java).setup().get()
    }

    /** Opens the editor on a fresh picture as the app does, and waits for the picture. */
    private fun open(gallery: Boolean = false, onlyFilters: Boolean = false, confirmation: Boolean = false): ImageEditorFragment {
        val src = picture(app, "src.jpg")
        dst = File(app.filesDir, "out/edited.jpg")
        // The arguments are, in order, source, destination, confirmation, gallery and onlyFilters.
        // test() subscribes at once, so anything the editor emits later is recorded.
        result = AppActions.instance.openEditor(activity, src.path, dst.path, confirmation, gallery, onlyFilters, false).test()
        waitUntil { editor()?.view != null }
        // Filter checks compare against this LUT filter, so open does not return until the chain
        // holds one.
        waitUntil { editor()!!.chain().any { it is GpuLutFilter } }
        // Waits until the original picture is shown and the loading view is gone, so later taps
        // don't land while the editor is still loading.
        waitUntil { editor()!!.binding.ivOriginal.drawable != null && editor()!!.binding.viewProgress.root.visibility == View.GONE }
        return editor()!!
    }

    /**
     * Returns null once no editor sits in the container, which is how tests detect that the editor
     * closed.
     */
    private fun editor() = activity.supportFragmentManager.findFragmentById(com.syvania.core.ViewIds.fragmentContainer) as? ImageEditorFragment

    private fun ImageEditorFragment.tool(index: Int) {
        binding.rvActions.item(index).performClick()
        // Indexes 0 to 3 have a panel, which must be laid out before a slider in it can be
        // dragged. For index 4 getOrNull gives null, so the wait is met at once.
        val panel = listOf(binding.controlsPreset.root, binding.controlsLights.root, binding.controlsColors.root, binding.controlsDetails.root).getOrNull(index)
        waitUntil { panel == null || panel.height > 0 }
    }

    /** Taps a filter's preview; one not chosen yet is scrolled to the middle and chosen. */
    private fun ImageEditorFragment.tapFilter(position: Int) {
        val filters = binding.controlsPreset.rvFilters
        filters.item(position).findViewById<View>(R.id.ivPreview).performClick()
        // A newly chosen filter scrolls to the middle, so this waits for both the selection and an
        // idle scroll state (0).
        waitUntil { (filters.adapter as FiltersAdapter).selectedPosition == position && filters.scrollState == 0 }
    }

    /**
     * single throws if the chain holds none or more than one filter of type F, so each check
     * refers to exactly one filter.
     */
    private inline fun <reified F : GPUImageFilter> ImageEditorFragment.filter(): F = chain().filterIsInstance<F>().single()

    /**
     * Returns whichever LUT is in the chain at call time; choosing another filter puts a different
     * instance there.
     */
    private fun ImageEditorFragment.lut() = chain().filterIsInstance<GpuLutFilter>().single()

    @Test
    fun opensThroughAppActionsOnTheActivity() {
        val editor = open()
        assertFalse(activity.supportActionBar!!.isShowing)
        // Five tools: indexes 0 to 3 open panels and 4 opens the crop view.
        assertEquals(5, editor.binding.rvActions.adapter!!.itemCount)
        // the working copy is the picture, the preview follows its aspect ratio
        assertTrue(File(app.filesDir, "editor/original_src.jpg").length() > 0)
        val params = editor.binding.ivGpu.layoutParams
        // The height is half the width because the test picture is twice as wide as it is tall.
        assertEquals(params.width / 2, params.height)
        // Opening neither emits nor completes; only a save or a cancel ends the result.
        result.assertNoValues().assertNotComplete()
    }

    @Test
    fun onlyFiltersHidesTheToolsAndOpensTheFilters() {
        val editor = open(onlyFilters = true)
        assertEquals(View.GONE, editor.binding.rvActions.visibility)
        assertEquals(View.VISIBLE, editor.binding.controlsPreset.root.visibility)
    }

    @Test
    fun anEmptySourceFailsOnlyWithImageNotFound() {
        AppActions.instance.openEditor(activity, "", File(app.filesDir, "out.jpg").path, false, false, false, false).test()
        fun recorded() = ShadowLog.getLogsForTag("Crashlytics").mapNotNull { it.throwable }
        // Waits for the fragment, a recorded error and a hidden progress view, so the failure has
        // been fully handled before the check.
        waitUntil { editor()?.view != null && recorded().isNotEmpty() && editor()!!.binding.viewProgress.root.visibility == View.GONE }
        // Exactly one error is recorded, and its cause is an IllegalArgumentException.
        assertEquals(listOf(IllegalArgumentException::class.java), recorded().map { it.cause!!.javaClass })
    }

    @Test
    fun aTapRightAfterTheListsComeAgainIsIgnored() {
        val editor = open()
        editor.tool(0)
        val filters = editor.binding.controlsPreset.rvFilters.adapter as FiltersAdapter
        val packs = editor.binding.controlsPreset.rvFilterPacks.adapter as PacksAdapter
        val preview = editor.binding.controlsPreset.rvFilters.item(3).findViewById<View>(R.id.ivPreview)
        val pack = editor.binding.controlsPreset.rvFilterPacks.item(1)
        // The preview and pack views are taken from the old layout, before the new data arrives.
        val selected = packs.selectedPosition
        // the finger lands before the next layout
        editor.setFilterData((1..5).map { filters.getFilter(it)!! }, (0..2).map { packs.getPack(it)!! })
        // New lists are set (filters 1 to 5, packs 0 to 2), and both taps land before any layout
        // rebinds the views. So the pack selection must stay as it was.
        preview.performClick()
        pack.performClick()
        assertEquals(selected, packs.selectedPosition)
    }

    @Test
    fun filterAppliedAndItsIntensityChanged() {
        val editor = open()
        editor.tool(1)
        // Exposure is set first, so the test can later check that changing filter intensity leaves
        // it untouched.
        editor.binding.controlsLights.sbExposure.drag(0.75f)
        val exposure = editor.filter<GPUImageExposureFilter>().value("exposure")
        editor.tool(0)
        val before = editor.lut()
        editor.tapFilter(3)
        val lut = editor.lut()
        // Choosing filter 3 puts a new LUT instance in the chain, at full intensity.
        assertNotEquals(before, lut)
        assertEquals(1f, lut.value("intensity"), 0.001f)
        // tapping the chosen filter again gives its intensity
        editor.tapFilter(3)
        assertEquals(View.VISIBLE, editor.binding.controlsPreset.groupAdjustControls.visibility)
        editor.binding.controlsPreset.sbIntensity.drag(0.4f)
        // Dragging to 0.4 of the bar gives intensity 0.4, so the bar maps straight onto 0 to 1.
        assertEquals(0.4f, lut.value("intensity"), 0.02f)
        // Delta 0: the exposure value must be exactly the same as before.
        assertEquals(exposure, editor.filter<GPUImageExposureFilter>().value("exposure"), 0f)
        editor.binding.controlsPreset.btnDone.performClick()
        // Done closes the intensity controls and brings the filter list back.
        assertEquals(View.VISIBLE, editor.binding.controlsPreset.rvFilters.visibility)
    }

    @Test
    fun eachAdjustmentSliderDrivesItsFilter() {
        val editor = open()
        editor.tool(1)
        with(editor.binding.controlsLights) {
            sbExposure.drag(0.75f)
            // Three quarters of the bar gives exposure 0.5 and the label "+50". So the middle of
            // the bar is zero, and the label is the value times 100 with its sign.
            assertEquals(0.5f, editor.filter<GPUImageExposureFilter>().value("exposure"), 0.02f)
            assertEquals("+50", tvExposure.text.toString())
            sbContrast.drag(0.25f)
            // A quarter of the bar gives contrast 0.5.
            assertEquals(0.5f, editor.filter<GPUImageContrastFilter>().value("contrast"), 0.02f)
            sbShadows.drag(0.5f)
            // HighlightsFilter is itself a highlight-shadow filter, so it is excluded here to pick
            // the shadows one.
            val shadows = editor.chain().filter { it is GPUImageHighlightShadowFilter && it !is HighlightsFilter }.single()
            assertEquals(0.5f, shadows.value("shadows"), 0.02f)
            sbHighlights.drag(0.8f)
            // At 0.8 of the bar, highlights is 0.2 (one minus the fraction), while the label reads
            // 80 with no sign.
            assertEquals(0.2f, editor.filter<HighlightsFilter>().value("highlights"), 0.02f)
            assertEquals("80", tvHighlights.text.toString())
        }
        editor.tool(2)
        with(editor.binding.controlsColors) {
            sbTemperature.drag(0.75f)
            // Three quarters of the bar gives a white balance temperature of about 5750.
            assertEquals(5750f, editor.filter<GPUImageWhiteBalanceFilter>().value("temperature"), 30f)
            sbVibrance.drag(0.25f)
            // A quarter of the bar gives vibrance -0.5.
            assertEquals(-0.5f, editor.filter<GPUImageVibranceFilter>().value("vibrance"), 0.02f)
            sbSaturation.drag(0f)
            // The far left gives saturation 0 and the label "-100".
            assertEquals(0f, editor.filter<GPUImageSaturationFilter>().value("saturation"), 0.02f)
            assertEquals("-100", tvSaturation.text.toString())
        }
        editor.tool(3)
        editor.binding.controlsDetails.sbDetails.drag(1f)
        // The full bar gives sharpness 4 and the label "+100".
        assertEquals(4f, editor.filter<GPUImageSharpenFilter>().value("sharpness"), 0.1f)
        assertEquals("+100", editor.binding.controlsDetails.tvDetails.text.toString())
        // The saturation label keeps its text after the test switches to another tool panel.
        assertEquals("-100", editor.binding.controlsColors.tvSaturation.text.toString())
    }

    @Test
    fun aTapOnASliderOutsideAScrollerReleasesIt() {
        // The bar is added straight to the container, with no scroller around it.
        val bar = IntRangeSeekBar(activity, null)
        activity.findViewById<FrameLayout>(com.syvania.core.ViewIds.fragmentContainer).addView(bar, 300, 60)
        waitUntil { bar.width > 0 }
        val time = SystemClock.uptimeMillis()
        // Down and up at the same point, three quarters along the bar and 50 ms apart: a tap with
        // no move.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.width * 0.75f, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, bar.width * 0.75f, bar.height / 2f, 0))
        assertFalse(bar.isPressed)
    }

    @Test
    fun premiumFiltersAreLockedOnTheFreePlan() {
        // Subscribes before open, so the close event from the go-premium button is caught.
        val store = AppActions.instance.closeEvents.test()
        val editor = open()
        editor.tool(0)
        // Filter 4 is premium; on the free plan choosing it shows the go-premium group.
        editor.tapFilter(4)
        assertEquals(View.VISIBLE, editor.binding.groupGoPremium.visibility)
        // saving does nothing while the premium filter is chosen
        editor.binding.toolbar.findViewById<View>(R.id.iv_save).performClick()
        waitUntil { true }
        // No file is written and no result is emitted.
        assertFalse(dst.exists())
        result.assertNoValues().assertNotComplete()
        editor.binding.btnGoPremium.performClick()
        // The go-premium button sends exactly one close event.
        store.assertValueCount(1)
        // a free filter takes the banner away
        editor.tapFilter(3)
        assertEquals(View.GONE, editor.binding.groupGoPremium.visibility)
    }

    /**
     * Setting isReady before open is what puts the app on a paid plan for this test.
     */
    @Test
    fun premiumFiltersAreOpenOnAPaidPlan() {
        (app as BaseApplication).isReady = true
        val editor = open()
        editor.tool(0)
        editor.tapFilter(4)
        assertEquals(View.GONE, editor.binding.groupGoPremium.visibility)
        editor.binding.toolbar.findViewById<View>(R.id.iv_save).performClick()
        waitUntil { result.valueCount() == 1 }
        // The chosen LUT is in the filter group rendered last, so the saved picture is rendered
        // with it.
        assertTrue(editor.lut() in ShadowGpuImage.rendered.filterIsInstance<GPUImageFilterGroup>().last().filters)
    }

    @Test
    fun cropToARatioRotateAndApply() {
        val editor = open()
        editor.tool(4)
        // The crop tool adds an ImageModificationView as a direct child of the fragment's root.
        waitUntil { editor.cropViews().isNotEmpty() }
        val controls = editor.binding.controlsModification
        assertEquals(View.VISIBLE, controls.visibility)
        val crop = editor.cropViews().single().cropImageView
        waitUntil { crop.width > 0 && crop.drawable != null }
        // 3:4 is the second ratio
        (controls.findViewById<LinearLayout>(R.id.layoutAspectRatio).getChildAt(1)).performClick()
        // 3:4 gives a target ratio of 3 / 4 = 0.75.
        assertEquals(0.75f, crop.targetAspectRatio, 0.01f)
        controls.findViewById<View>(R.id.tabRotate).performClick()
        controls.findViewById<View>(R.id.btnRotate90).performClick()
        assertEquals(90f, crop.currentAngle, 0.5f)
        controls.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { controls.visibility == View.GONE && editor.binding.viewProgress.root.visibility == View.GONE }
        // Confirming removes the crop view from the root.
        assertTrue(editor.cropViews().isEmpty())
        val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(File(app.filesDir, "editor/original_src.jpg").path, options)
        // The crop overwrites the working copy, whose width-to-height ratio is still about 0.75
        // after the 90-degree turn.
        assertEquals(0.75f, options.outWidth / options.outHeight.toFloat(), 0.05f)
        // the cropped picture holds the filters already: the preview shows it as it is
        waitUntil { editor.binding.ivGpu.filter is GPUImageExposureFilter }
    }

    @Test
    fun savesToTheDestinationFileWithItsExif() {
        val editor = open()
        editor.binding.toolbar.findViewById<View>(R.id.iv_save).performClick()
        waitUntil { result.valueCount() == 1 }
        result.assertValue(dst.path).assertComplete()
        // The saved file keeps the source's EXIF make tag.
        assertEquals("Testcam", ExifInterface(dst.path).getAttribute(ExifInterface.TAG_MAKE))
        // The action bar returns once the save is done, and then the editor closes.
        assertTrue(activity.supportActionBar!!.isShowing)
        waitUntil { editor() == null }
    }

    @Test
    fun savesToTheGalleryAndReportsTheGalleryFile() {
        open(gallery = true, confirmation = true)
        editor()!!.binding.toolbar.findViewById<View>(R.id.iv_save).performClick()
        waitUntil { result.valueCount() == 1 }
        val saved = File(result.values().single())
        // A gallery save reports a file in the gallery folder instead of writing dst, and it
        // carries over the original-date EXIF tag.
        assertEquals("Spectr", saved.parentFile!!.name)
        assertEquals("2024:05:01 10:00:00", ExifInterface(saved.path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        assertFalse(dst.exists())
        // with confirmation the congratulations come first
        waitUntil { activity.supportFragmentManager.findFragmentByTag("InfoDialog") != null }
    }

    @Test
    fun cancelClosesWithoutAResult() {
        val editor = open()
        editor.binding.toolbar.findViewById<View>(R.id.iv_back).performClick()
        waitUntil { editor() == null }
        // Cancel completes the result without any value.
        result.assertNoValues().assertComplete()
        waitUntil { activity.supportActionBar!!.isShowing }
    }

    @Test
    fun installsOnlyAPresetTheEditorHas() {
        AppActions.installPreset(app, "21").test().assertComplete()
        // Only preset ids the editor knows install; an unknown one fails with
        // NoSuchElementException.
        AppActions.installPreset(app, "99").test().assertError(NoSuchElementException::class.java)
    }

    /**
     * Looks only at the root's direct children, which is where the crop tool adds its view.
     */
    private fun ImageEditorFragment.cropViews() =
        (0 until binding.root.childCount).map { binding.root.getChildAt(it) }.filterIsInstance<ImageModificationView>()
}
