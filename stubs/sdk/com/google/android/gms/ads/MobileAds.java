package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for play-services-ads' MobileAds (API of 19.x): there is no ad server here, so
 * initialising only notes the call.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("Ads", "MobileAds initialized (stand-in, no ad server)");
    }

    public static void setAppMuted(boolean muted) {
        Log.i("Ads", "MobileAds app muted: " + muted);
    }
}
