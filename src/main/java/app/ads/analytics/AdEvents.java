/*
 * Static helpers that each send one named analytics event through the shared EventBuilder
 * instance. Every method starts a new event, adds at most a "reason" parameter or a mode, builds
 * the event and tracks it at once. The methods keep no state, and callers may use them in any
 * order.
 */
package app.ads.analytics;

import app.analytics.EventBuilder;

public class AdEvents {

  public static void logBannerImpression() {
    EventBuilder.getInstance()
      .newEvent("ad_banner_impression")
      .build()
      .track();
  }

  /**
   * The caller's reason text goes unchanged into the "reason" parameter. The three other failure
   * loggers below use the same key, so a consumer reads it the same way for every ad format.
   */
  public static void logBannerLoadFailed(String reason) {
    EventBuilder.getInstance()
      .newEvent("ad_banner_load_failed")
      .putParam("reason", reason)
      .build()
      .track();
  }

  /**
   * Acquire uses mode COUNTER while grant and revoke use mode 0; keep these values in step with the
   * event consumer.
   */
  public static void logConsentAcquire() {
    EventBuilder.getInstance()
      .newEvent("consent_acquire")
      .setMode(EventBuilder.COUNTER)
      .build()
      .track();
  }

  public static void logConsentGranted() {
    EventBuilder.getInstance()
      .newEvent("consent_granted")
      .setMode(0)
      .build()
      .track();
  }

  public static void logConsentRevoke() {
    EventBuilder.getInstance()
      .newEvent("consent_revoke")
      .setMode(0)
      .build()
      .track();
  }

  public static void logInterstitialImpression() {
    EventBuilder.getInstance()
      .newEvent("ad_interstitial_impression")
      .build()
      .track();
  }

  public static void logInterstitialLoadFailed(String reason) {
    EventBuilder.getInstance()
      .newEvent("ad_interstitial_load_failed")
      .putParam("reason", reason)
      .build()
      .track();
  }

  public static void logInterstitialShowFailed(String reason) {
    EventBuilder.getInstance()
      .newEvent("ad_interstitial_show_failed")
      .putParam("reason", reason)
      .build()
      .track();
  }

  public static void logRewardedImpression() {
    EventBuilder.getInstance()
      .newEvent("ad_rewarded_impression")
      .build()
      .track();
  }

  public static void logRewardedShowFailed(String reason) {
    EventBuilder.getInstance()
      .newEvent("ad_rewarded_show_failed")
      .putParam("reason", reason)
      .build()
      .track();
  }
}
