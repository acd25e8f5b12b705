package io.meltelor.image

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.AdConfig
import com.syvania.core.BaseApplication
import com.syvania.core.identity.InstanceIdProvider
import com.syvania.core.utils.BiArgLazy
import io.meltelor.image.model.Filter
import io.meltelor.image.repository.FilterRepository
import io.meltelor.image.ui.fragment.ImageEditorFragment
import io.meltelor.media.storage.MediaRepository
import io.meltelor.spectr.R
import io.reactivex.plugins.RxJavaPlugins
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Two free filters and two premium ones, in two packs, as the catalog lists them. */
val testFilters = listOf(
    Filter(11, "B1", 10, "Basic", false, lutRes = R.drawable.basic_1),
    Filter(12, "B2", 10, "Basic", false, lutRes = R.drawable.basic_2),
    Filter(21, "AV1", 20, "Avocado", true, lutRes = R.drawable.avocado_1),
    Filter(22, "AV2", 20, "Avocado", true, lutRes = R.drawable.avocado_2)
)

/**
 * The app as SpectrApplication sets the editor up, on a device with OpenGL ES 2 (GPUImage asks).
 * Robolectric keeps static fields from test to test: each app starts as in a new process, after the
 * Initializer provider has run, and the singletons start again on it.
 */
class EditorTestApp : BaseApplication() {
    override fun onCreate() {
        // RxJavaPlugins keeps its lockdown in a static field that an earlier app in this sandbox
        // may have set. Clearing it lets this app's start set the plugins again.
        RxJavaPlugins::class.java.getDeclaredField("lockdown").apply { isAccessible = true }.setBoolean(null, false)
        // Made before super.onCreate, as the Initializer provider would have made it in a real
        // process.
        InstanceIdProvider.getInstance(this)
        super.onCreate()
    }

    override fun onAppInit() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's encoding, with the major version in the
        // high 16 bits.
        shadowOf(activityManager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        app.startOn(this)
        AdManager.initialize(this, AdConfig().setConsentPublisherId("pub-test").setBannerUnitId("unit/1")
            .setInterstitialUnitId("unit/2").setRewardedUnitId("unit/3"))
        // restart drops any instance built on an earlier test's app, so each singleton is built
        // again on this one.
        MediaRepository.restart(::MediaRepository).init(this, "Spectr")
        FilterRepository.restart(::FilterRepository)
        AppActions.restart(::AppActions).init(this, testFilters)
    }
}

/**
 * Clears the private value and swaps the creator, so the next getOrCreate builds anew. This
 * depends on the field names "value" and "initializer"; renaming them throws NoSuchFieldException
 * here.
 */
fun <T, A, B> BiArgLazy<T, A, B>.restart(creator: (A, B) -> T) = apply {
    BiArgLazy::class.java.getDeclaredField("value").apply { isAccessible = true }.set(this, null)
    BiArgLazy::class.java.getDeclaredField("initializer").apply { isAccessible = true }.set(this, creator)
}

/** The activity the editor is opened on, with the container fragments are put in. */
class EditorHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // AppCompatActivity needs an AppCompat theme, and it must be set before super.onCreate.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
        // The container AppActions opens the editor in and the tests look fragments up by.
        setContentView(FrameLayout(this).apply { id = com.syvania.core.ViewIds.fragmentContainer })
    }
}

/** A JPEG picture with camera EXIF, in the app's files. */
fun picture(context: Context, name: String, width: Int = 80, height: Int = 40): File {
    val file = File(context.filesDir, name)
    file.outputStream().use {
        // The default 80 x 40 gives a 2:1 picture, so the preview's height is half its width.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }
            .compress(Bitmap.CompressFormat.JPEG, 95, it)
    }
    // JPEG compression writes no EXIF; saveAttributes rewrites the file with these tags.
    ExifInterface(file.path).apply {
        setAttribute(ExifInterface.TAG_MAKE, "Testcam")
        setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:01 10:00:00")
        saveAttributes()
    }
    return file
}

/** Runs the main looper until [condition] holds, while the io threads work. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        // Advances the main looper clock by 50 ms, so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** A finger put on the bar, moved to [fraction] of its width and lifted. */
fun SeekBar.drag(fraction: Float) {
    // Before layout the width is 0, and every fraction would land on the left edge.
    waitUntil { width > 0 }
    val y = height / 2f
    val time = SystemClock.uptimeMillis()
    // Inside the track between the paddings: with width 300 and paddings of 10, 0.75 gives 10 +
    // 280 * 0.75 = 220.
    val x = paddingLeft + (width - paddingLeft - paddingRight) * fraction
    // The finger lands in the middle and moves to x, so the value changes through a drag and not
    // just a tap.
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width / 2f, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0))
}

/** The item view at [position] of the list, scrolled into view. */
fun RecyclerView.item(position: Int): View {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    // The wait above makes sure the holder exists here.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The filters the preview runs, in order. */
fun ImageEditorFragment.chain(): List<GPUImageFilter> = (binding.ivGpu.filter as? GPUImageFilterGroup)?.filters ?: listOf(binding.ivGpu.filter)

/** A private float of a GPUImage filter, e.g. "intensity" or "exposure". */
fun GPUImageFilter.value(field: String): Float {
    var type: Class<*> = javaClass
    // Walks up the superclasses to the one that declares the field. A name no class declares fails
    // once Object's null superclass is reached.
    while (type.declaredFields.none { it.name == field }) type = type.superclass
    return type.getDeclaredField(field).apply { isAccessible = true }.getFloat(this)
}
