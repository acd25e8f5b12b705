/*
 * Gives the media module's hand-written bindings and adapters named handles on the module's R.id
 * values, so every lookup goes through this one table. Most constants carry the id of the same
 * name. A few map onto an id with a different name, and screens that match views or clicks against
 * those constants depend on that mapping. Searching the layouts for a constant's name can
 * therefore find nothing; the id on the right-hand side is the one to look for.
 */
package io.meltelor.media;

// View ids the hand-written bindings and adapters look up. Several names stand for the ids that
// ModificationControlsView and ImportPreviewFragment compare with: panelOne/Four/Five are the crop,
// rotate and scale tabs, panelTwo is cancel, backgroundImage is the confirm button of each screen,
// cropView is the preview's crop frame.
public final class ViewIds {
    /**
     * Pointing this constant at another id changes which view every screen treats as its confirm
     * button.
     */
    public static final int backgroundImage = R.id.confirmButton;
    public static final int bannerView = R.id.bannerView;
    public static final int barrier = R.id.barrier;
    public static final int closeButton = R.id.closeButton;
    public static final int contentFrame = R.id.contentFrame;
    /**
     * This is the one underscore-named id in the table, so the layout attribute reads crop_frame
     * and not cropView.
     */
    public static final int cropView = R.id.crop_frame;
    /**
     * The dialog group and the wheel group below hold the same five roles: two frames, a label, a
     * panel and a wheel. Code that handles one group by role must be kept in step with the other.
     */
    public static final int dialogFrameOne = R.id.dialogFrameOne;
    public static final int dialogFrameTwo = R.id.dialogFrameTwo;
    public static final int dialogLabel = R.id.dialogLabel;
    public static final int dialogPanel = R.id.dialogPanel;
    public static final int dialogWheel = R.id.dialogWheel;
    public static final int emptyLayout = R.id.emptyLayout;
    public static final int folderThumbnail = R.id.folderThumbnail;
    public static final int footerPanel = R.id.footerPanel;
    public static final int frame = R.id.frame;
    public static final int iconOne = R.id.iconOne;
    public static final int iconTwo = R.id.iconTwo;
    public static final int iconThree = R.id.iconThree;
    public static final int imageOne = R.id.imageOne;
    public static final int imageTwo = R.id.imageTwo;
    public static final int label = R.id.label;
    public static final int labelOne = R.id.labelOne;
    public static final int labelTwo = R.id.labelTwo;
    public static final int labelThree = R.id.labelThree;
    public static final int listFooterPanel = R.id.listFooterPanel;
    public static final int listRecyclerView = R.id.listRecyclerView;
    public static final int listTitleText = R.id.listTitleText;
    public static final int modificationControls = R.id.modificationControls;
    public static final int panelBarrier = R.id.panelBarrier;
    /**
     * The layouts carry these panel ids under the names cropPanel, cancelButton, rotatePanel and
     * scalePanel. Only the constant names tie them together as one numbered set.
     */
    public static final int panelOne = R.id.cropPanel;
    public static final int panelTwo = R.id.cancelButton;
    public static final int panelFour = R.id.rotatePanel;
    public static final int panelFive = R.id.scalePanel;
    public static final int placeholder = R.id.placeholder;
    public static final int previewImage = R.id.previewImage;
    public static final int recyclerView = R.id.recyclerView;
    public static final int selectionView = R.id.selectionView;
    public static final int subtitleText = R.id.subtitleText;
    public static final int switcherPanel = R.id.switcherPanel;
    public static final int switcherTitleText = R.id.switcherTitleText;
    public static final int thumbnail = R.id.thumbnail;
    public static final int thumbnailContainer = R.id.thumbnailContainer;
    public static final int title = R.id.title;
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
    public static final int videoIcon = R.id.videoIcon;
    public static final int viewSwitcher = R.id.viewSwitcher;
    /**
     * This wheel group mirrors the dialog group above, role for role.
     */
    public static final int wheelFrameOne = R.id.wheelFrameOne;
    public static final int wheelFrameTwo = R.id.wheelFrameTwo;
    public static final int wheelLabel = R.id.wheelLabel;
    public static final int wheelPanel = R.id.wheelPanel;
    public static final int wheelWheel = R.id.wheelWheel;
}
