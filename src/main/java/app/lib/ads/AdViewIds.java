/*
 * Copies the seven ids of the native ad layout's views into constants: the ad view itself, icon,
 * AdChoices slot, headline, body, media view and call-to-action.
 */
package app.lib.ads;

import app.ads.R;

/**
 * Gives the view ids of the native ad layout (AdLayoutIds.nativeView).
 */
public final class AdViewIds {

    public static final int adView = R.id.native_ad_view;
    public static final int icon = R.id.native_ad_icon;
    public static final int adChoices = R.id.native_ad_choices;
    public static final int headline = R.id.native_ad_headline;
    public static final int body = R.id.native_ad_body;
    public static final int media = R.id.native_ad_media;
    public static final int cta = R.id.native_ad_cta;
}
