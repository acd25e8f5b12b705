package io.meltelor.image;

/**
 * Drawables of the editor: the tool tab icons, and the lookup table of "NO FILTER" (an identity).
 */
public final class DrawableRes {

    public static final int Filters = R.drawable.image_tab_filters;

    public static final int LightTools = R.drawable.image_tab_light;

    public static final int ColorTools = R.drawable.image_tab_color;

    public static final int DetailsTools = R.drawable.image_tab_details;

    public static final int EffectsTools = R.drawable.image_tab_effects;

    /**
     * A lookup table image, not a tab icon; as an identity it leaves colours unchanged at any
     * intensity.
     */
    public static final int None = R.drawable.filter_none;
}
