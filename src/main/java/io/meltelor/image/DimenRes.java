package io.meltelor.image;

/**
 * Dimensions of the editor.
 */
public final class DimenRes {

    /**
     * A dimension resource id; resolve it through Resources to get pixels.
     */
    public static final int ActionGroupMinWidth = R.dimen.image_action_min_width;
}
