/*
 * Exposes the layout resource for native ad views as a constant.
 */
package app.ads;

public final class AdLayoutIds {

    public static final int nativeView = R.layout.layout_ad_prod;

}
