/*
 * Tests the Rx helpers on Robolectric's paused main looper: the io/main scheduler transformers,
 * RetryWithDelay driven by a TestScheduler, and Observables over EditText text, first layout,
 * visibility and RecyclerView attachment. Before each test the plugins are unlocked so schedulers
 * can be replaced; afterwards RxJavaPlugins.reset puts the default schedulers back. Work delivered
 * to the main thread only runs when the main looper is idled, so awaitValue and the view test idle
 * it explicitly.
 */
package com.syvania.core.utils.rx

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvania.core.network.RetryWithDelay
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RxHelpersTest {
    /**
     * The thread Robolectric runs the main looper on, which the thread checks compare against.
     */
    private val main: Thread = Looper.getMainLooper().thread

    /** An app started by an earlier test in this sandbox has locked the plugins (BaseApplication). */
    @Before
    fun unlockPlugins() {
        // While the plugins are locked, RxJavaPlugins setters throw IllegalStateException and the
        // retry test could not install its TestScheduler; unlock is private, hence the reflection.
        if (RxJavaPlugins.isLockdown()) RxJavaPlugins::class.java.getDeclaredMethod("unlock").apply { isAccessible = true }.invoke(null)
    }

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /** Runs the main looper until the observer has its value. */
    private fun <T> awaitValue(observer: io.reactivex.observers.TestObserver<T>): T {
        // A 5 second budget; once it runs out the loop stops and the checks below fail.
        val end = System.currentTimeMillis() + 5000
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            // Runs pending main-thread tasks, including results delivered from an io thread.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        observer.assertNoErrors()
        // single fails if more than one value arrived.
        return observer.values().single()
    }

    @Test
    fun transformersSwitchBetweenMainAndIo() {
        // The callable records the thread it ran on and map records the thread the result reached;
        // both are then compared with main.
        val ioToMain = Single.fromCallable { Thread.currentThread() }
            .compose(RxTransformers.ioToMain())
            .map { worker -> worker to Thread.currentThread() }.test()
        val (ioWorker, ioDelivery) = awaitValue(ioToMain)
        assertNotEquals(main, ioWorker)
        assertEquals(main, ioDelivery)

        val mainToIo = Single.fromCallable { Thread.currentThread() }
            .compose(RxTransformers.mainToIo())
            .map { worker -> worker to Thread.currentThread() }.test()
        val (mainWorker, mainDelivery) = awaitValue(mainToIo)
        // mainToIo runs the callable on main and delivers on an io thread, the reverse of
        // ioToMain.
        assertEquals(main, mainWorker)
        assertNotEquals(main, mainDelivery)
    }

    @Test
    fun retryWithDelayRetriesAfterOneThreeAndFiveSecondsThenPassesTheError() {
        val clock = TestScheduler()
        // RetryWithDelay's timers then wait on this clock, so retries happen only when the test
        // advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val waits = mutableListOf<Int>()
        var attempts = 0
        val failing = Single.fromCallable<String> { attempts++; throw IllegalStateException("down $attempts") }
            .retryWhen(object : RetryWithDelay() {
                // Records each delay it is given.
                override fun waitFor(delay: Int) { waits += delay }
            }).test()

        // The first attempt runs on subscribe.
        assertEquals(1, attempts)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(2, attempts)
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertEquals(3, attempts)
        failing.assertNoErrors()
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        // Retries come after 1, 3 and 5 seconds, 9 in total; the fourth failure is passed on
        // unchanged, so the error reads "down 4".
        assertEquals(4, attempts)
        failing.assertErrorMessage("down 4")
        assertEquals(listOf(1, 3, 5), waits)

        // a stream that recovers within the budget gives its value
        var tries = 0
        // Fails twice and succeeds on the third try, which comes after 1 + 3 = 4 seconds.
        val recovering = Single.fromCallable { if (++tries < 3) throw IllegalStateException() else "ok" }
            .retryWhen(RetryWithDelay()).test()
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        recovering.assertValue("ok")
    }

    @Test
    fun viewObservablesFollowTextLayoutVisibilityAndAttachment() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = FrameLayout(activity)
        val text = EditText(activity).apply { setText("before") }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        root.addView(text)
        root.addView(list, FrameLayout.LayoutParams(200, 200))
        activity.setContentView(root)
        // Lets the first layout pass run before any Observable subscribes.
        shadowOf(Looper.getMainLooper()).idle()

        // text: every change after subscribing, with the whole text; nothing once disposed
        val texts = TextChangeObservable.create(text).map { it.toString() }.test()
        text.setText("a")
        text.append("b")
        texts.dispose()
        text.setText("c")
        assertEquals(listOf("a", "ab"), texts.values())

        // first layout: once; visibility: on screen and shown, repeats dropped
        val firstLayout = ViewFirstLayoutObservable.create(text).test()
        val visible = ViewVisibleObservable.create(text).test()
        val attached = RecyclerViewAttachObservable.create(list).test()
        // The second pass repeats the visible state, which is dropped; after GONE the next pass
        // gives false.
        root.viewTreeObserver.dispatchOnGlobalLayout()
        root.viewTreeObserver.dispatchOnGlobalLayout()
        text.visibility = View.GONE
        root.viewTreeObserver.dispatchOnGlobalLayout()
        // The first-layout stream gave the view once across three layout passes.
        firstLayout.assertValue(text)
        assertEquals(listOf(true, false), visible.values())

        // attachment: the list, when its first child is attached
        attached.assertNoValues()
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun getItemCount() = 3
        }
        // A 200 by 200 layout makes the list create and attach its first child, which emits the
        // list.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 200, 200)
        attached.assertValue(list)
    }
}
