/*
 * Checks the support mail that SupportMailer.sendFeedback builds, under Robolectric with
 * DataTestApp as the application. Each test waits for the returned completable and takes the
 * activity the helper started. It unwraps the mail intent from that activity's EXTRA_INTENT, then
 * asserts the mail's action, addressee, text and attached log URI. The plan set on the app picks
 * the addressee.
 */
package io.meltelor.spectr.schedule

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import io.meltelor.spectr.DataTestApp
import io.meltelor.spectr.SpectrLog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class SupportMailerTest {
    private val app: DataTestApp = ApplicationProvider.getApplicationContext()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Waits up to ten seconds for the send to complete. The mail sits inside the started intent's
     * EXTRA_INTENT, so the !! fails the test when nothing was started or no mail was wrapped.
     */
    private fun mail(message: String): Intent {
        SupportMailer.sendFeedback(activity, message).blockingAwait(10, SECONDS)
        return shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun mailCarriesTheMessageTheAppStateAndTheLogs() {
        SpectrLog.info("before the support mail")
        val mail = mail("It crashed")

        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("It crashed\n\nPlease, do not remove this info\nApp version: 1.4.1(14102)\n"))
        assertTrue(text.endsWith("Plan: free\nInstance id: test-instance\n"))
        val logs = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Only the scheme, authority and first path segment are compared. The last segment names
        // the log file, which the next line reads from the app's external cache directory.
        assertEquals("content://io.meltelor.spectr.provider/logs/", "${logs.scheme}://${logs.authority}/${logs.pathSegments[0]}/")
        assertTrue(File(app.externalCacheDir, logs.lastPathSegment!!).readLines().contains("I/SPECTR: before the support mail"))
    }

    @Test
    fun premiumUsersWriteToThePremiumAddress() {
        app.plan = "annual"
        assertArrayEquals(arrayOf("premium@mail.example"), mail("").getStringArrayExtra(Intent.EXTRA_EMAIL))
    }
}
