/*
 * Exercises the consent flow under Robolectric: the stored status, the consent form and its
 * positive button, revocation, and whether consent is required. Results are read from
 * ConsentInformation, from the status stream and from the analytics log lines counted by logged.
 * setUp starts the app's singletons on the test Application, each test stores a ConsentStatus
 * before ConsentManager or AdManager is initialized, and idle() drains queued work before each
 * check. The EEA test switches the consent.eea system property on, and tearDown clears it so the
 * other tests run as outside the EEA.
 */
package app.ads.consent

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import androidx.test.core.app.ApplicationProvider
import app.ads.AdConfig
import app.ads.AdManager
import app.idle
import app.logged
import app.startOn
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentManagerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    private val config = AdConfig().setConsentPublisherId("pub-test").setBannerUnitId("unit/banner")
            .setInterstitialUnitId("unit/interstitial").setRewardedUnitId("unit/rewarded")

    @Before
    fun setUp() = startOn(app)

    @After
    fun tearDown() {
        // System properties live for the whole JVM, so without this the EEA setting would carry
        // into later tests and make the outside-EEA check fail.
        System.clearProperty("consent.eea")
    }

    @Test
    fun `the status stream gives the stored status, the form's choice and a revoke`() {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        ConsentManager.initialize(app)
        val consent = ConsentManager.getInstance()
        // Subscribed before the publisher id is set; the expected values start with UNKNOWN, so
        // the stored NON_PERSONALIZED arrives only after setPublisherId and idle.
        val statuses = consent.statusObservable.test()
        var granted = 0
        // Counts callback invocations; the positive button should cause exactly one.
        consent.setCallback { granted++ }
        consent.setPublisherId("pub-test")
        idle()

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        consent.showConsentForm(activity)
        idle()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        assertEquals(1, granted)
        // a user who chose personalized ads is not asked again
        consent.showConsentForm(activity)
        // One dialog in total means the second call showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        consent.revokeConsent()
        statuses.assertValues(ConsentStatus.UNKNOWN, ConsentStatus.NON_PERSONALIZED,
                ConsentStatus.PERSONALIZED, ConsentStatus.UNKNOWN)
        // The acceptance logged one counted consent_acquire event, carrying counter 1.
        assertEquals(1, logged("Logging event: consent_acquire, params: Bundle[{counter=1}]"))
    }

    @Test
    fun `outside the EEA consent is not required and the ads leave its status alone`() {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED)
        AdManager.initialize(app, config)
        idle()
        assertFalse(ConsentManager.getInstance().isConsentRequired)
        assertEquals(0, logged("Logging event: consent_granted"))
    }

    @Test
    fun `in the EEA consent is required and the ads follow its status`() {
        // Set before AdManager.initialize so it is in force when consent is checked; tearDown
        // clears it again.
        System.setProperty("consent.eea", "true")
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED)
        AdManager.initialize(app, config)
        idle()
        assertTrue(ConsentManager.getInstance().isConsentRequired)
        assertEquals(1, logged("Logging event: consent_granted"))
    }
}
