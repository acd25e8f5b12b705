package io.meltelor.spectr.ui

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrApplication
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the app starts from its manifest (SpectrApplication, then the
 * launcher activity) against the API server stand-in, the splash hands over to the store, and the
 * window is written to <build folder>/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartScreenshotTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    @Test
    fun `the app starts into the store and its window is saved`() {
        // The application class comes from the manifest here, not from a test application in
        // @Config.
        assertTrue(RuntimeEnvironment.getApplication() is SpectrApplication)
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        val list = activity.findViewById<RecyclerView>(R.id.rvPacks)!!
        // Every visible row must have its cover first, so the image shows covers rather than empty
        // placeholders.
        waitUntil("the bundles' covers") {
            list.childCount > 2 && (0 until list.childCount).all { list.getChildAt(it).findViewById<ImageView>(R.id.ivCover)!!.drawable != null }
        }
        val file = File(buildDir, "app-start.png")
        activity.screenshot(file)
        println("Screenshot: $file")
        // A zero-length file would mean nothing was written.
        assertTrue(file.length() > 0)
    }
}
