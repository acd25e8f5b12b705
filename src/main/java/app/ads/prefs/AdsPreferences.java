/*
 * Stores ad impression counters and last-show times through the inherited getInt, setInt, getLong
 * and setLong. A missing counter reads as 0, and each increment reads the stored value and writes
 * it plus one. Show times are wall-clock milliseconds from System.currentTimeMillis, and
 * InterstitialManager subtracts the interstitial time from the current time to enforce its
 * frequency cap.
 */
package app.ads.prefs;

import android.content.Context;

import com.syvania.core.storage.BasePreferences;

public class AdsPreferences extends BasePreferences {

  public static final String BANNER_IMPRESSION_COUNTER = "BANNER_IMPRESSION_COUNTER";
  public static final String INTER_IMPRESSION_COUNTER = "INTER_IMPRESSION_COUNTER";
  public static final String INTER_SHOW_TIME = "INTER_SHOW_TIME";
  public static final String REWARDED_IMPRESSION_COUNTER = "REWARDED_IMPRESSION_COUNTER";
  public static final String REWARDED_SHOW_TIME = "REWARDED_SHOW_TIME";

  /**
   * Preferences stored under the "AdsPreferences" name.
   *
   * @param context context used to open the preferences
   */
  public AdsPreferences(Context context) {
    super(context, "AdsPreferences");
  }

  public int getBannerImpressionCount() {
    return getInt(BANNER_IMPRESSION_COUNTER, 0);
  }

  public int getInterImpressionCount() {
    return getInt(INTER_IMPRESSION_COUNTER, 0);
  }

  /**
   * Returns 0 until saveInterShowTime first runs, which makes any elapsed-time check against it
   * pass.
   */
  public long getInterShowTime() {
    return getLong(INTER_SHOW_TIME, 0);
  }

  public int getRewardedImpressionCount() {
    return getInt(REWARDED_IMPRESSION_COUNTER, 0);
  }

  public void incrementBannerImpressionCount() {
    setInt(BANNER_IMPRESSION_COUNTER, getBannerImpressionCount() + 1);
  }

  public void incrementInterImpressionCount() {
    setInt(INTER_IMPRESSION_COUNTER, getInterImpressionCount() + 1);
  }

  public void incrementRewardedImpressionCount() {
    setInt(REWARDED_IMPRESSION_COUNTER, getRewardedImpressionCount() + 1);
  }

  public void saveInterShowTime() {
    setLong(INTER_SHOW_TIME, System.currentTimeMillis());
  }

  public void saveRewardedShowTime() {
    setLong(REWARDED_SHOW_TIME, System.currentTimeMillis());
  }
}
