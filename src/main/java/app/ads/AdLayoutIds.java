package app.ads;

/**
 * Gives the layout resource used to inflate ad views.
 */
public final class AdLayoutIds {

    public static final int adLayoutId = R.layout.layout_ad_prod;

    public static final int nativeView = adLayoutId;

}
