package io.meltelor.spectr.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import io.meltelor.spectr.server.ApiServer
import io.meltelor.spectr.ui.activity.MainActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The API server stand-in of a test class (its @ClassRule), started before the first test's
 * application so the app's sync reaches it; after the class, the server stops and the app's
 * server setting goes back to what it was.
 */
class ServerRule : ExternalResource() {
    lateinit var server: ApiServer
    private var setting: String? = null

    override fun before() {
        // Kept so after() can put the value back, or clear the property if it was unset.
        setting = System.getProperty("api.base.url")
        server = ApiServer().start()
    }

    override fun after() {
        server.shutdown()
        setting?.let { System.setProperty("api.base.url", it) } ?: System.clearProperty("api.base.url")
    }
}

/**
 * Moves the paused main looper's clock on by millis and runs the tasks due by then; 0 runs only
 * what is due now.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until [condition] holds; the network and database work on other threads. */
fun waitUntil(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        // Checked only after the condition fails, so a condition that already holds returns at
        // once, even with a timeout of 0.
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        // The sleep lets other threads progress; idling then runs what they posted to the main
        // looper and moves its clock 20 ms.
        Thread.sleep(20)
        idle(20)
    }
}

/** The launcher activity as the system starts it; its splash runs until it hands over. */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(com.syvania.core.ViewIds.fragmentContainer)

/** Waits for the screen of that class name (some screens are internal to the app) to be resumed. */
fun MainActivity.awaitScreen(name: String): Fragment {
    // A screen of the right class may still be starting, so it must also be resumed.
    waitUntil(name) { screen()?.javaClass?.simpleName == name && screen()!!.isResumed }
    return screen()!!
}

/**
 * Idles so that what the click posted to the main looper has run.
 */
fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

/** The window as a phone shows it, drawn into a PNG file. */
fun MainActivity.screenshot(file: File) {
    val root = window.decorView
    val metrics = resources.displayMetrics
    root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    // a first frame starts the pictures' cross-fades, which have ended a second later
    repeat(2) {
        root.viewTreeObserver.dispatchOnPreDraw()
        root.draw(Canvas(bitmap))
        idle(1000)
    }
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** The build folder (target/ or the one -Dtarget.dir names), found from the test resources. */
val buildDir: File
    get() = File(MainActivity::class.java.classLoader!!.getResource("com/android/tools/test_config.properties").toURI())
        .parentFile.parentFile.parentFile.parentFile.parentFile
