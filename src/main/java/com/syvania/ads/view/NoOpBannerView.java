/*
 * Stands in for a banner host with no view: it reports itself invisible, detached, childless and
 * untagged, ignores every command, and its impression and visibility streams never emit or
 * complete.
 */
package com.syvania.ads.view;

import android.view.View;

import app.ads.view.AdViewHost;

import com.google.android.gms.ads.AdView;

import io.reactivex.Observable;

/**
 * Stub implementation of {@link AdViewHost} that does nothing.
 */
public class NoOpBannerView implements AdViewHost {

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void hide() {

    }

    @Override
    public Observable<Integer> observeImpressions() {
        // Observable.never keeps subscribers waiting without a value, error or completion.
        return Observable.never();
    }

    @Override
    public Observable<Boolean> observeVisible() {
        return Observable.never();
    }

    @Override
    public void showNextBanner() {

    }

    @Override
    public View getNextView() {
        return null;
    }

    @Override
    public void attachAdView(AdView adView) {

    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public boolean isAttachedToWindow() {
        return false;
    }
}
