/*
 * Holds the string ids of the five tool tab titles, in the same order as the tab icons in
 * DrawableRes and mostly under the same names.
 */
package io.meltelor.image;

/**
 * Titles of the editor's tool tabs.
 */
public final class StringRes {

    public static final int Filters = R.string.image_tab_filters;

    public static final int LightTools = R.string.image_tab_light;

    public static final int ColorTools = R.string.image_tab_color;

    public static final int DetailingTools = R.string.image_tab_details;

    public static final int EffectsTools = R.string.image_tab_effects;
}
