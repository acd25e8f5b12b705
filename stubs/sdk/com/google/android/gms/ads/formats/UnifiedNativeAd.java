package com.google.android.gms.ads.formats;

/**
 * Stand-in for play-services-ads' UnifiedNativeAd (API of 19.x): the assets a native ad view
 * shows. With no ad server no instance is ever made.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract String getCallToAction();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
