package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for play-services-ads' RewardedAdCallback (API of 19.x, error codes as ints).
 */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
