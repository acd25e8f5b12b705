/*
 * Gives the app's screens, dialogs and rows named handles on R.id values, in blocks that follow
 * the views each screen or row uses. Most constants match their id's name. The dialog constants
 * differ, so code and layouts must be searched by the id on the right-hand side.
 */
package io.meltelor.spectr;

/**
 * View ids the app's screens, dialogs and rows look up; each is the id of the same name in the
 * generated resource table. The dialogs compare clicks with R.id.btnPositive, btnNegative and
 * btnClose, so their positive, negative and badge views carry those ids.
 */
public final class ViewIds {

    public static final int toolbar = R.id.toolbar;
    public static final int viewProgress = R.id.viewProgress;
    public static final int progress = R.id.progress;
    /**
     * RecentFragment sets this title to the recent tab's text. FragmentOnboardingBinding also
     * requires a view with this id.
     */
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvSubTitle = R.id.tvSubTitle;
    public static final int webView = R.id.webView;

    public static final int layoutRoot = R.id.layoutRoot;
    public static final int layoutDialog = R.id.layoutDialog;
    public static final int ivIcon = R.id.ivIcon;
    public static final int tvMessage = R.id.tvMessage;
    public static final int switchOption = R.id.switchOption;
    /**
     * A search of the layouts for tvPositive or tvNegative finds nothing. The views carry the
     * btnPositive and btnNegative ids.
     */
    public static final int tvPositive = R.id.btnPositive;
    public static final int tvNegative = R.id.btnNegative;
    /**
     * ivBadge and btnClose hold the same value, so a click checked against btnClose cannot tell
     * the badge from a close button. If one layout has both, findViewById returns the first match
     * in the tree.
     */
    public static final int ivBadge = R.id.btnClose;
    public static final int btnClose = R.id.btnClose;
    public static final int btnContinue = R.id.btnContinue;

    /**
     * RecentFragment lays this list out in one vertical column, scrolls it to the top and pages
     * through it on scroll.
     */
    public static final int rvPacks = R.id.rvPacks;
    public static final int ltoBanner = R.id.ltoBanner;
    public static final int tvOfferTimer = R.id.tvOfferTimer;
    /**
     * In RecentFragment, btnMenu opens MainActivity's drawer and btnSubscribe shows the
     * subscriptions screen.
     */
    public static final int btnMenu = R.id.btnMenu;
    public static final int btnSubscribe = R.id.btnSubscribe;

    public static final int bundleName = R.id.bundleName;
    public static final int bundleTags = R.id.bundleTags;
    public static final int rvPresets = R.id.rvPresets;
    public static final int btnHelp = R.id.btnHelp;
    public static final int btnGetBundle = R.id.btnGetBundle;
    public static final int btnGetPreset = R.id.btnGetPreset;
    public static final int btnTryPreset = R.id.btnTryPreset;

    public static final int layoutV1 = R.id.layoutV1;
    public static final int layoutV2 = R.id.layoutV2;
    public static final int ivCover = R.id.ivCover;
    public static final int tvBadge = R.id.tvBadge;
    public static final int ivPreset1 = R.id.ivPreset1;
    public static final int ivPreset2 = R.id.ivPreset2;
    public static final int ivPreset3 = R.id.ivPreset3;
    public static final int ivPreset4 = R.id.ivPreset4;

    public static final int ivAfter = R.id.ivAfter;
    public static final int ivBefore = R.id.ivBefore;
    public static final int ivSelect = R.id.ivSelect;
    public static final int tvName = R.id.tvName;
    public static final int tvPosition = R.id.tvPosition;
    public static final int tvTapHint = R.id.tvTapHint;

    public static final int ivPreview = R.id.ivPreview;
    public static final int cardPreview = R.id.cardPreview;
    public static final int ivLock = R.id.ivLock;
    public static final int tvDate = R.id.tvDate;
}
