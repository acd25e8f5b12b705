/*
 * Setters only store each asset view and the ad; unlike play-services-ads, setNativeAd here
 * registers nothing for impression or click tracking.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for play-services-ads' UnifiedNativeAdView (API of 19.x): a container that holds the
 * asset views it is given and the ad bound to them.
 */
public class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private MediaView mediaView;
    private View iconView;
    private AdChoicesView adChoicesView;
    private View callToActionView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setAdChoicesView(AdChoicesView adChoicesView) {
        this.adChoicesView = adChoicesView;
    }

    public AdChoicesView getAdChoicesView() {
        return adChoicesView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
