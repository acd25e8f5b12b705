package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class, which callers name only as the key of their
 * network extras.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
