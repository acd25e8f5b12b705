/*
 * Every constant is read straight from the generated R.id class, so renaming or removing one of
 * these ids in a layout stops the build here until this class follows. The ids fall into a
 * container id and four sets of view names. Sets that share a role, such as close, btnClose and
 * closeButton, are still separate ids.
 */
package com.syvania.core;

/**
 * View ids the core screens and dialogs look up; each is the id of the same name in the generated
 * resource table.
 */
public final class ViewIds {

    /**
     * Named fragmentContainer here but reads the id called container.
     */
    public static final int fragmentContainer = R.id.container;

    public static final int root = R.id.root;
    public static final int frame = R.id.frame;
    public static final int icon = R.id.icon;
    public static final int close = R.id.close;
    public static final int title = R.id.title;
    public static final int message = R.id.message;
    public static final int switchView = R.id.switchView;
    public static final int positive = R.id.positive;
    public static final int negative = R.id.negative;

    public static final int btnClose = R.id.btnClose;
    public static final int switchOption = R.id.switchOption;
    public static final int btnPositive = R.id.btnPositive;
    public static final int btnNegative = R.id.btnNegative;

    public static final int imageView = R.id.imageView;
    public static final int titleView = R.id.titleView;
    public static final int messageView = R.id.messageView;
    public static final int positiveButton = R.id.positiveButton;
    public static final int closeButton = R.id.closeButton;

    public static final int progressPrimary = R.id.progressPrimary;
    public static final int progressSecondary = R.id.progressSecondary;
    public static final int messageText = R.id.messageText;
}
