package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for play-services-ads' RewardedAdLoadCallback (API of 19.x, error codes as ints).
 */
public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
