package io.meltelor.media;

// Layouts the hand-written bindings and the preview adapter inflate.
public final class MediaLayouts {
    /**
     * Each value is the R.layout id itself; callers use these names instead of R.layout.
     */
    public static final int editScreen = R.layout.media_edit_screen;
    public static final int imageItem = R.layout.media_image_item;
    public static final int infoPanel = R.layout.media_info_panel;
    public static final int previewItem = R.layout.media_preview_item;
    public static final int folderItem = R.layout.media_folder_item;
}
