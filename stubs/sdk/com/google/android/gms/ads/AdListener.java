package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' AdListener (API of 19.x, error codes as ints): callbacks with
 * empty defaults.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
