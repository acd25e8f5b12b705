/*
 * Checks that RemoteConfig answers both from its XML defaults and from maps passed to setDefaults,
 * including a value read through AdConfig. startOn runs before getInstance so the app is set up,
 * and idle lets setDefaults apply before the reads.
 */
package app.remoteconfig

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.ads.config.AdConfig
import app.idle
import app.startOn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun `answers from the XML defaults and from every defaults map`() {
        startOn(app)
        val config = RemoteConfig.getInstance()
        // as the app's own config object sets its defaults
        config.setDefaults(mapOf("ad_inter_show_delay" to 60, "app_latest_version" to "1.4.1"))
        idle()

        // Keys absent from the map come from the XML defaults.
        assertEquals(15L, config.getLong("ad_banner_refresh_rate").blockingGet())
        assertEquals("1.0.0", config.getString("app_mandatory_version").blockingGet())
        // AdConfig reads its value through the same RemoteConfig.
        assertEquals(0, AdConfig.interInitialDelayMin.blockingGet())
        assertEquals(60L, config.getLong("ad_inter_show_delay").blockingGet())
        assertEquals("1.4.1", config.getString("app_latest_version").blockingGet())
        // initialized has completed once the defaults are in.
        config.initialized.test().assertComplete()
    }
}
