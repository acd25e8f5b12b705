/*
 * Checks the app's RemoteConfig readers against the defaults of the underlying config client,
 * which setUp creates for the test application before any key is read. The second test swaps
 * client defaults to compare version strings and restores them in finally, so the defaults it
 * changed are back to the values set there even when an assertion fails.
 */
package io.meltelor.spectr.data

import androidx.test.core.app.ApplicationProvider
import io.meltelor.spectr.BuildConfig
import io.meltelor.spectr.DataTestApp
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import app.remoteconfig.RemoteConfig as ConfigClient

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class RemoteConfigTest {

    @Before
    fun setUp() {
        ConfigClient.getOrCreate(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun keysAnswerWithTheirDefaults() {
        assertFalse(RemoteConfig.onboardingEnabled().blockingGet())
        assertFalse(RemoteConfig.presetTryEnabled().blockingGet())
        RemoteConfig.promoSubscriptions().blockingGet().run {
            assertEquals(5, swapDelay)
            assertEquals(3, resources.size)
            // The second promo resource must pair a before picture and an after picture of the
            // same set.
            assertTrue(resources[1].before.contains("bali_03_o.jpg") && resources[1].after.contains("bali_03_p.jpg"))
        }
        RemoteConfig.discount().blockingGet().run {
            assertFalse(enabled)
            // clear() zeroes every field before set, so start must equal that local midnight to
            // the millisecond; Calendar months count from 0.
            assertEquals(Calendar.getInstance().apply { clear(); set(2020, 0, 1) }.timeInMillis, start)
        }
        assertTrue(RemoteConfig.localNotificationEnabled().blockingGet())
        assertTrue(RemoteConfig.secondDayNotificationEnabled().blockingGet())
        assertEquals(60, RemoteConfig.adInterShowDelay().blockingGet())
        // With default versions, newVersionAvailable completes without a value instead of emitting
        // false.
        assertTrue(RemoteConfig.newVersionAvailable().isEmpty.blockingGet())
        assertFalse(RemoteConfig.mandatoryUpdateRequired().blockingGet())
    }

    @Test
    fun versionsCompareByNumberNotByText() {
        val client = ConfigClient.getInstance()
        try {
            // Compared part by part as numbers, 1.10.0 is above 1.9.x and 1.4.10 above 1.4.9,
            // though both sort lower as text; these assertions pass only under numeric comparison.
            client.setDefaults(mapOf("app_latest_version" to "1.10.0", "app_mandatory_version" to "1.4.0"))
            assertTrue(RemoteConfig.newVersionAvailable().blockingGet())
            assertFalse(RemoteConfig.mandatoryUpdateRequired().blockingGet())
            client.setDefaults(mapOf("app_mandatory_version" to "1.4.10"))
            assertTrue(RemoteConfig.mandatoryUpdateRequired().blockingGet())
        } finally {
            // Sets both keys back to the current version name and "1.0.0".
            client.setDefaults(mapOf("app_latest_version" to BuildConfig.VERSION_NAME, "app_mandatory_version" to "1.0.0"))
        }
    }
}
