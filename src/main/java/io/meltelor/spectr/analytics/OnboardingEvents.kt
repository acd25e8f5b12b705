/*
 * Records the onboarding impression, completion and close as named analytics events. Each is built
 * through EventBuilder with type 0 and sent by track() when its function is called.
 */
package io.meltelor.spectr.analytics

import app.analytics.AnalyticsManager
import app.analytics.EventBuilder

object OnboardingEvents {
    private val analytics = AnalyticsManager.getInstance().firebaseAnalytics
    /**
     * Takes no arguments, so the event carries only its name and type.
     */
    fun logOnboardingClose() {
        EventBuilder.builder()
                .name("app_onboarding_close")
                .type(0)
                .build()
                .track()
    }

    fun logOnboardingComplete() {
        EventBuilder.builder()
                .name("app_onboarding_complete")
                .type(0)
                .build()
                .track()
    }

    fun logOnboardingImpression() {
        EventBuilder.builder()
                .name("app_onboarding_impression")
                .type(0)
                .build()
                .track()
    }
}
