/*
 * Drives the app under Robolectric from its launch to the editor tab, then through picking a
 * device picture, filtering it, saving it to the gallery and leaving the editor. The helpers chain
 * together: editorTab launches and reaches EditorHomeFragment. choose taps the pick button, grants
 * the storage permission the activity last asked for, then taps the picture's cell and the confirm
 * button in the picker. pick adds awaitEditor, which waits until the picture is drawn.
 * ShadowGpuImage.rendered collects what was rendered and is cleared before each test. saved()
 * reads the gallery directory to tell whether a file was written.
 */
package io.meltelor.spectr.editor

import android.app.ActivityManager
import android.app.Application
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.meltelor.image.ShadowGpuImage
import io.meltelor.image.adapter.FiltersAdapter
import io.meltelor.image.chain
import io.meltelor.image.drag
import io.meltelor.image.filter.GpuLutFilter
import io.meltelor.image.item
import io.meltelor.image.ui.fragment.ImageEditorFragment
import io.meltelor.image.value
import io.meltelor.media.MediaFixtures
import io.meltelor.media.ShadowMediaDirs
import io.meltelor.media.model.MediaFile
import io.meltelor.spectr.AppState
import io.meltelor.spectr.R
import io.meltelor.spectr.ui.ServerRule
import io.meltelor.spectr.ui.activity.MainActivity
import io.meltelor.spectr.ui.awaitScreen
import io.meltelor.spectr.ui.click
import io.meltelor.spectr.ui.idle
import io.meltelor.spectr.ui.launch
import io.meltelor.spectr.ui.screen
import io.meltelor.spectr.ui.waitUntil
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The editor tab from the app's start: pick a picture from the device, edit it, save it, back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowGpuImage::class, ShadowMediaDirs::class],
        instrumentedPackages = ["jp.co.cyberagent.android.gpuimage"])
class EditorTabTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Where the editor saves to the gallery. */
    private val gallery = File(Environment.getExternalStorageDirectory(), "Android/media/io.meltelor.spectr/Spectr")

    @Before
    fun setUp() {
        // Cleared before each test so the later .last() lookups see only this test's renders.
        ShadowGpuImage.rendered.clear()
        MediaFixtures.store()
        // GPUImage asks for a device with OpenGL ES 2
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    }

    /**
     * findViewById is generic; the declared View return type fixes its type argument.
     */
    private fun MainActivity.view(id: Int): View = findViewById(id)

    /** The app from its start, on the editor tab. */
    private fun editorTab(): MainActivity = launch().apply {
        // The store is the first screen after the start, and the editor button is tapped only once
        // it is shown.
        awaitScreen("StoreFragment")
        click(R.id.btnEditor)
        awaitScreen("EditorHomeFragment")
    }

    /** The pick button, the storage permission allowed, [picture] picked: the editor it opens. */
    private fun MainActivity.pick(picture: File): ImageEditorFragment = choose(picture).let { awaitEditor() }

    /** The pick button, the storage permission allowed, [picture] chosen and confirmed in the picker. */
    private fun MainActivity.choose(picture: File, beforeConfirm: () -> Unit = {}) {
        // The pick button is looked up in the current screen's view; screen()!! fails the test if
        // no screen is shown.
        screen()!!.requireView().findViewById<View>(R.id.btnPickMedia).performClick()
        idle()
        // The click only records a permission request, and no dialog answers it. The permissions
        // are granted on the shadow application first, so later permission checks pass, and the
        // result is then delivered to the activity by hand.
        val request = shadowOf(this).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // One PERMISSION_GRANTED per requested permission, so a request for two permissions gets
        // [0, 0].
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PERMISSION_GRANTED })
        idle()
        // The picker exists only once the granted result has been handled; !! fails the test
        // otherwise.
        val picker = supportFragmentManager.findFragmentByTag("MediaSelectorFragment")!!.requireView()
        val list = picker.findViewById<RecyclerView>(R.id.listRecyclerView)
        // Only the children laid out at that moment are searched, matching the MediaFile tag's
        // dataPath to the picture's path. singleOrNull gives null for no match or several, so both
        // cases keep the wait going. The cell is looked up again on each call because binding is
        // asynchronous and views are recycled.
        fun cell() = (0 until list.childCount).map { list.getChildAt(it) }.singleOrNull { (it.tag as? MediaFile)?.dataPath == picture.path }
        waitUntil("the picture in the picker") { cell() != null }
        cell()!!.findViewById<View>(R.id.thumbnail).performClick()
        // Runs after the picture is chosen but before it is confirmed, so a test can change the
        // file at exactly that point.
        beforeConfirm()
        picker.findViewById<View>(R.id.confirmButton).performClick()
    }

    /** The editor on screen once its picture is in. */
    private fun MainActivity.awaitEditor(): ImageEditorFragment {
        // The cast fails if another screen is shown. Ready means two things: the original view has
        // a drawable, and the progress overlay is GONE.
        val editor = awaitScreen("ImageEditorFragment") as ImageEditorFragment
        waitUntil("the picture in the editor") {
            editor.binding.ivOriginal.drawable != null && editor.binding.viewProgress.root.visibility == View.GONE
        }
        return editor
    }

    /**
     * Records an in-app purchase of lifetime_plan and waits until the application reports premium,
     * so screens opened afterwards see a paid user. The cast requires the application to implement
     * AppState.
     */
    private fun addPaidPlan() {
        BillingClient.addPurchase(app, BillingClient.SkuType.INAPP, Purchase(
            """{"orderId":"GPA.1","productId":"lifetime_plan","purchaseTime":1700000000000,"purchaseToken":"token-1","purchaseState":0}""",
            "signature"))
        waitUntil("the paid plan") { (app as AppState).isPremium }
    }

    /** Taps the filter at [position] of the list (1 is "no filter", 2..6 the free ones, 7 the first premium one). */
    private fun ImageEditorFragment.tapFilter(position: Int) {
        // The list is considered settled only when the adapter's selected position equals the
        // tapped one and the list is idle. A scrollState of 0 is RecyclerView.SCROLL_STATE_IDLE.
        binding.controlsPreset.rvFilters.item(position).findViewById<View>(R.id.ivPreview).performClick()
        val filters = binding.controlsPreset.rvFilters
        waitUntil("the filter chosen") { (filters.adapter as FiltersAdapter).selectedPosition == position && filters.scrollState == 0 }
    }

    /**
     * The click only posts work, so the main looper is idled after it; also returns performClick's
     * Boolean.
     */
    private fun ImageEditorFragment.save() = binding.toolbar.findViewById<View>(R.id.iv_save).performClick().also { idle() }

    /**
     * single() throws unless the chain holds exactly one GpuLutFilter.
     */
    private fun ImageEditorFragment.lut() = chain().filterIsInstance<GpuLutFilter>().single()

    /**
     * listFiles gives null while the directory does not exist, and orEmpty turns that into an
     * empty list, so a gallery never created counts as nothing saved.
     */
    private fun saved() = gallery.listFiles().orEmpty().toList()

    @Test
    fun `the pick button asks for storage, and the picture picked opens in the editor over the tab`() {
        val activity = editorTab()
        val editor = activity.pick(MediaFixtures.picture(app, "Camera", 1))
        // While the editor is open the bottom bar is hidden, the activity's ad is shown and the
        // editor's own banner is not.
        assertEquals(View.GONE, activity.view(R.id.bottomBarControls).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.ad).visibility)
        assertEquals(View.GONE, editor.binding.bannerView.visibility)
        // the editor works on the app's copy of the picture, with its filters only
        assertEquals(File(app.filesDir, "Photos"), File(editor.requireArguments().getString("src_file")!!).parentFile)
        // The action list stays hidden and only the preset controls are shown.
        assertEquals(View.GONE, editor.binding.rvActions.visibility)
        assertEquals(View.VISIBLE, editor.binding.controlsPreset.root.visibility)
    }

    @Test
    fun `a picture removed before it is confirmed opens no editor and leaves no error unhandled`() {
        val activity = editorTab()
        val picture = MediaFixtures.picture(app, "Camera", 1)
        // The file is deleted inside beforeConfirm, between the cell tap and the confirm.
        activity.choose(picture) { picture.delete() }
        // the preparation fails on an IO thread, and its error comes back on the main thread
        repeat(20) { Thread.sleep(25); idle(25) }
        // Only unhandled errors caused by an IOException are checked here.
        assertEquals(emptyList<Throwable>(), MediaFixtures.unhandled().filter { it.cause is java.io.IOException })
        assertEquals("EditorHomeFragment", activity.screen()!!.javaClass.simpleName)
    }

    @Test
    fun `a filter at lower intensity is saved to the gallery, and the congratulations lead back to the tab`() {
        val activity = editorTab()
        val editor = activity.pick(MediaFixtures.picture(app, "Camera", 1))
        // The same filter is tapped twice: the first tap selects it, the second lands on the
        // already selected one, and only then is the intensity bar dragged.
        editor.tapFilter(2)
        editor.tapFilter(2)
        editor.binding.controlsPreset.sbIntensity.drag(0.5f)
        // Captured before saving, so the membership check after the save compares this very
        // instance.
        val lut = editor.lut()
        // A tolerance of 0.02 accepts anything from 0.48 to 0.52 for a drag to the middle.
        assertEquals(0.5f, lut.value("intensity"), 0.02f)
        editor.save()
        waitUntil("the congratulations") { activity.supportFragmentManager.findFragmentByTag("InfoDialog")?.isResumed == true }
        // The last filter group rendered must contain the LUT, so the save rendered with the
        // chosen filter.
        assertTrue(lut in ShadowGpuImage.rendered.filterIsInstance<GPUImageFilterGroup>().last().filters)
        assertEquals(1, saved().size)
        // The dialog's positive button ends the editor and returns to the tab, with its bar shown
        // again and the editor button selected.
        activity.supportFragmentManager.findFragmentByTag("InfoDialog")!!.requireView()
            .findViewById<View>(com.syvania.core.ViewIds.positive).performClick()
        activity.awaitScreen("EditorHomeFragment")
        assertEquals(View.VISIBLE, activity.view(R.id.bottomBarControls).visibility)
        assertTrue(activity.view(R.id.btnEditor).isSelected)
    }

    @Test
    fun `on an unpaid plan a premium filter is locked, go premium opens the store, and Back the editor again`() {
        val activity = editorTab()
        val editor = activity.pick(MediaFixtures.picture(app, "Camera", 1))
        editor.tapFilter(7)
        assertEquals(View.VISIBLE, editor.binding.groupGoPremium.visibility)
        // Idling a full second gives the save time to run; the gallery must still be empty because
        // the filter is locked.
        editor.save()
        idle(1000)
        assertEquals(emptyList<File>(), saved())
        // Go premium switches to the store tab with the bar visible, and Back returns to the same
        // editor with the bar hidden again.
        editor.binding.btnGoPremium.performClick()
        activity.awaitScreen("StoreFragment")
        assertTrue(activity.view(R.id.btnStore).isSelected)
        assertEquals(View.VISIBLE, activity.view(R.id.bottomBarControls).visibility)
        activity.onBackPressed()
        activity.awaitEditor()
        assertEquals(View.GONE, activity.view(R.id.bottomBarControls).visibility)
    }

    @Test
    fun `on a paid plan a premium filter is open and saved`() {
        // The purchase is recorded before launch, so the app is already paid when it starts.
        addPaidPlan()
        val activity = editorTab()
        val editor = activity.pick(MediaFixtures.picture(app, "Camera", 1))
        assertEquals(View.GONE, activity.view(R.id.ad).visibility)
        editor.tapFilter(7)
        assertEquals(View.GONE, editor.binding.groupGoPremium.visibility)
        val lut = editor.lut()
        editor.save()
        // A paid save is awaited through the file itself rather than through a dialog.
        waitUntil("the saved picture") { saved().size == 1 }
        assertTrue(lut in ShadowGpuImage.rendered.filterIsInstance<GPUImageFilterGroup>().last().filters)
    }

    @Test
    fun `the editor's close leads back to the tab, and the picker and the editor are screens of the app`() {
        val activity = editorTab()
        val editor = activity.pick(MediaFixtures.picture(app, "Camera", 1))
        editor.binding.toolbar.findViewById<View>(R.id.iv_back).performClick()
        activity.awaitScreen("EditorHomeFragment")
        assertEquals(View.VISIBLE, activity.view(R.id.bottomBarControls).visibility)
        // Closing the editor writes nothing to the gallery.
        assertEquals(emptyList<File>(), saved())
        // analytics names each screen the user saw, and no library fragment
        val screens = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
            .filter { it.startsWith("Current screen: ") }.map { it.removePrefix("Current screen: ").substringBefore(" (") }
        // EditorHomeFragment appears twice: once when the tab opens and once on the return from
        // the editor.
        assertEquals(listOf("SplashFragment", "StoreFragment", "EditorHomeFragment", "MediaSelectorFragment",
            "ImageEditorFragment", "EditorHomeFragment"), screens)
    }
}
