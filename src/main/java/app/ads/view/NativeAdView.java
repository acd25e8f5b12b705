/*
 * Receives a native ad to display; NativeAdManager calls it when a view attaches.
 */
package app.ads.view;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface NativeAdView {

  void setNativeAd(UnifiedNativeAd nativeAd);
}
