/*
 * Each constant copies one id from the generated R.id class, so removing or renaming an id in a
 * layout breaks the build here until the matching field follows. Fields are listed alphabetically
 * by name. Several names come in related families, such as labels, ranges, lists and panels, yet
 * each field is its own distinct id.
 */
package io.meltelor.image;

/**
 * View ids of the editor's layouts, as the bindings look them up.
 */
public final class ViewIds {
    public static final int adjustPanel = R.id.adjustPanel;

    public static final int backImage = R.id.backImage;

    public static final int bannerView = R.id.bannerView;

    public static final int barrier = R.id.barrier;

    public static final int bottomLabel = R.id.bottomLabel;

    public static final int brightnessLabel = R.id.brightnessLabel;

    /**
     * brightnessRange, contrastRange and saturationRange share the Range suffix but are three
     * separate ids.
     */
    public static final int brightnessRange = R.id.brightnessRange;

    public static final int centerLabel = R.id.centerLabel;

    public static final int contrastLabel = R.id.contrastLabel;

    public static final int contrastRange = R.id.contrastRange;

    public static final int controlGroup = R.id.controlGroup;

    /**
     * The one field whose name differs from its resource: it reads controls_modification, so
     * search layouts for that name, not controlsView.
     */
    public static final int controlsView = R.id.controls_modification;

    public static final int cornerLabel = R.id.cornerLabel;

    public static final int cropPanel = R.id.cropPanel;

    public static final int edgeLabel = R.id.edgeLabel;

    public static final int endView = R.id.endView;

    public static final int filterView = R.id.filterView;

    /**
     * firstList, itemList and secondList are three different ids.
     */
    public static final int firstList = R.id.firstList;

    public static final int hueLabel = R.id.hueLabel;

    public static final int itemList = R.id.itemList;

    public static final int leftImage = R.id.leftImage;

    public static final int leftLabel = R.id.leftLabel;

    public static final int levelBar = R.id.levelBar;

    public static final int listControlGroup = R.id.listControlGroup;

    public static final int listPanel = R.id.listPanel;

    public static final int loadingView = R.id.loadingView;

    /**
     * minLabel and maxLabel are separate ids from rangeMinLabel and rangeMaxLabel further down, so
     * binding code must pick the pair its layout actually uses.
     */
    public static final int maxLabel = R.id.maxLabel;

    public static final int minLabel = R.id.minLabel;

    public static final int previewImage = R.id.previewImage;

    public static final int progressBar = R.id.progressBar;

    public static final int rangeA = R.id.rangeA;

    public static final int rangeB = R.id.rangeB;

    public static final int rangeMaxLabel = R.id.rangeMaxLabel;

    public static final int rangeMinLabel = R.id.rangeMinLabel;

    public static final int rangeSeekBar = R.id.rangeSeekBar;

    public static final int rightLabel = R.id.rightLabel;

    public static final int saturationRange = R.id.saturationRange;

    public static final int secondList = R.id.secondList;

    public static final int shadowLabel = R.id.shadowLabel;

    public static final int sharpnessLabel = R.id.sharpnessLabel;

    public static final int statusText = R.id.statusText;

    public static final int strengthBar = R.id.strengthBar;

    public static final int titleText = R.id.titleText;

    public static final int toolbar = R.id.toolbar;

    public static final int toolsPanel = R.id.toolsPanel;

    public static final int topLabel = R.id.topLabel;

    public static final int valueLabel = R.id.valueLabel;
}
