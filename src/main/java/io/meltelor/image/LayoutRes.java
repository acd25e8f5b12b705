package io.meltelor.image;

/**
 * Layouts the editor inflates by id.
 */
public final class LayoutRes {

    /**
     * The same layout PackItemBinding binds, so its root must be a FrameLayout.
     */
    public static final int FilterPackItem = R.layout.pack_item;
}
