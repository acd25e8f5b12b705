/*
 * Lays out a native ad by inflating the ad layout into itself and binding a UnifiedNativeAd's
 * headline, icon, media, AdChoices and call-to-action views. The view registers with the native ad
 * manager on attach and unregisters on detach, and the manager hands it ads through setNativeAd.
 * Measuring ignores the offered width and sizes itself and every child to the given height times
 * 1.54. After binding, a first-layout hook moves the AdChoices container to the top-end corner.
 */
package com.syvania.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.AdLayoutIds;
import app.ads.AdManager;
import app.lib.ads.AdViewIds;
import app.ads.manager.NativeAdManager;
import app.ads.view.NativeAdView;

import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syvania.core.log.AppLogger;
import com.syvania.core.utils.rx.ViewFirstLayoutObservable;

public class NativeView extends ConstraintLayout implements NativeAdView {

    @NonNull
    private final NativeAdManager adPresenter;
    @NonNull
    private final UnifiedNativeAdView adView;
    @NonNull
    private final ImageView iconView;
    private final AdChoicesView adChoicesView;
    @NonNull
    private final TextView headlineView;
    @NonNull
    private final TextView bodyView;
    @NonNull
    private final MediaView mediaView;
    @NonNull
    private final Button callToActionView;

    @Nullable
    private UnifiedNativeAd nativeAd;

    public NativeView(@NonNull Context context) {
        this(context, null);
    }

    public NativeView(@NonNull Context context,
                      @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeView(@NonNull Context context,
                      @Nullable AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        this.adPresenter = AdManager.getInstance().getNativeManager();
        // Inflated with attachToRoot true, so the ad layout becomes a child of this view and
        // findViewById can reach it below.
        LayoutInflater.from(context).inflate(AdLayoutIds.nativeView, this, true);

        // The asset views are all looked up inside adView, so the inflated layout has to nest them
        // under it.
        adView = findViewById(AdViewIds.adView);
        iconView = adView.findViewById(AdViewIds.icon);
        adChoicesView = adView.findViewById(AdViewIds.adChoices);
        headlineView = adView.findViewById(AdViewIds.headline);
        bodyView = adView.findViewById(AdViewIds.body);
        mediaView = adView.findViewById(AdViewIds.media);
        callToActionView = adView.findViewById(AdViewIds.cta);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.adPresenter.attachNativeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.adPresenter.detachNativeView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the height is taken from the parent; the width spec is never read.
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        float adRatio = 1.54F;

        // For a height of 200 px the width becomes (int)(200 * 1.54) = 308, and each child is
        // measured at exactly 308x200.
        int newWidth = (int) (height * adRatio);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Re-binding the same ad instance is skipped, which also makes a null call a no-op while
        // no ad is set.
        if (this.nativeAd == nativeAd) {
            return;
        }
        this.nativeAd = nativeAd;
        headlineView.setText(nativeAd.getHeadline());

        if (nativeAd.getIcon() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(VISIBLE);
        } else {
            // The icon is hidden when the ad has none, and shown again for a later ad that has one.
            iconView.setVisibility(GONE);
        }

        callToActionView.setText(this.nativeAd.getCallToAction());
        // Asset views are registered with the ad view before setNativeAd, so they are in place
        // when the ad is bound.
        adView.setHeadlineView(headlineView);
        adView.setMediaView(mediaView);
        adView.setIconView(iconView);
        adView.setAdChoicesView(adChoicesView);
        adView.setCallToActionView(callToActionView);
        adView.setNativeAd(this.nativeAd);

        // Fix Ad Choices gravity
        ViewFirstLayoutObservable.create(this.adView)
                .doOnSuccess(v -> {
                    // Relies on the ad view's third child being a ViewGroup whose first child is a
                    // RelativeLayout; a missing child or wrong type throws, and that error is
                    // logged and completed instead of propagating.
                    ViewGroup root = (ViewGroup) ((ViewGroup) v).getChildAt(2);
                    RelativeLayout container = (RelativeLayout) root.getChildAt(0);
                    if (container != null) {
                        container.setGravity(Gravity.TOP | Gravity.END);
                    }
                })
                .ignoreElement()
                .doOnError(e -> AppLogger.error("NATIVE", "Error on Gravity fix"))
                .onErrorComplete()
                .subscribe();
    }
}
