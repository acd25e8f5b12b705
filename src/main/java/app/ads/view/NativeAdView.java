package app.ads.view;

import com.google.android.gms.ads.formats.g_2;

/**
 * Receiver for a native ad handed out from the manager cache.
 */
public interface NativeAdView {

  void setNativeAd(g_2 nativeAd);
}
