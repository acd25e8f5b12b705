/*
 * Binds the info-panel layout, inflated from MediaLayouts.infoPanel, to typed references: six
 * LinearLayouts, a barrier, three icons, three labels and two nested wheel bindings. inflate
 * creates the tree and passes the root to bind, which checks every child in a fixed order and
 * fails on the first one that is absent. The two wheel subtrees go to WheelPanelBinding.bind and
 * WheelDialogBinding.bind, and each of those validates its own children. The root must be a
 * ConstraintLayout, and the resulting object only holds the references it found.
 */
package io.meltelor.media.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.meltelor.media.MediaLayouts;
import io.meltelor.media.ViewIds;

public final class InfoPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds the LinearLayout looked up under ViewIds.panelOne. The next four fields take the views
     * under panelTwo, backgroundImage, panelFour and panelFive, in that order.
     */
    @NonNull
    public final LinearLayout cropPanel;

    @NonNull
    public final LinearLayout cancelButton;

    /**
     * Looked up under ViewIds.backgroundImage, the same id constant EditScreenBinding uses for an
     * ImageView. Here the lookup is typed to this layout's LinearLayout.
     */
    @NonNull
    public final LinearLayout confirmButton;

    @NonNull
    public final LinearLayout rotatePanel;

    @NonNull
    public final LinearLayout scalePanel;

    @NonNull
    public final Barrier panelBarrier;

    @NonNull
    public final ImageView iconOne;

    @NonNull
    public final ImageView iconTwo;

    @NonNull
    public final ImageView iconThree;

    /**
     * Same object as the root view; bind does not search for it by id.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final LinearLayout footerPanel;

    /**
     * Nested binding over the view under ViewIds.wheelPanel.
     */
    @NonNull
    public final WheelPanelBinding wheelPanel;

    /**
     * Nested binding over the view under ViewIds.dialogPanel.
     */
    @NonNull
    public final WheelDialogBinding dialogPanel;

    /**
     * Private, so instances come only from bind, after every reference has been found.
     */
    private InfoPanelBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout panelOne,
                             @NonNull LinearLayout panelTwo, @NonNull LinearLayout panelThree,
                             @NonNull LinearLayout panelFour, @NonNull LinearLayout panelFive,
                             @NonNull Barrier panelBarrier, @NonNull ImageView iconOne,
                             @NonNull ImageView iconTwo, @NonNull ImageView iconThree,
                             @NonNull ConstraintLayout contentLayout, @NonNull TextView labelOne,
                             @NonNull TextView labelTwo, @NonNull TextView labelThree,
                             @NonNull LinearLayout footerPanel,
                             @NonNull WheelPanelBinding wheelPanel,
                             @NonNull WheelDialogBinding dialogPanel) {
        this.rootView = rootView;
        this.cropPanel = panelOne;
        this.cancelButton = panelTwo;
        this.confirmButton = panelThree;
        this.rotatePanel = panelFour;
        this.scalePanel = panelFive;
        this.panelBarrier = panelBarrier;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.contentLayout = contentLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.footerPanel = footerPanel;
        this.wheelPanel = wheelPanel;
        this.dialogPanel = dialogPanel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoPanelBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout root itself. The optional attach
        // happens afterwards by hand, so a non-null parent is needed whenever attachToParent is
        // true.
        View root = inflater.inflate(MediaLayouts.infoPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoPanelBinding bind(@NonNull View rootView) {
        // Looks up each required child; the id of the first missing one is reported.
        int id;
        // Each lookup writes id first, so leaving the block through a break carries the id of the
        // view that was not found. For example, if panelOne and panelTwo exist but the
        // backgroundImage lookup fails, the exception names that resource.
        missingId: {
            id = ViewIds.panelOne;
            LinearLayout panelOne = rootView.findViewById(id);
            if (panelOne == null) {
                break missingId;
            }

            id = ViewIds.panelTwo;
            LinearLayout panelTwo = rootView.findViewById(id);
            if (panelTwo == null) {
                break missingId;
            }

            id = ViewIds.backgroundImage;
            LinearLayout panelThree = rootView.findViewById(id);
            if (panelThree == null) {
                break missingId;
            }

            id = ViewIds.panelFour;
            LinearLayout panelFour = rootView.findViewById(id);
            if (panelFour == null) {
                break missingId;
            }

            id = ViewIds.panelFive;
            LinearLayout panelFive = rootView.findViewById(id);
            if (panelFive == null) {
                break missingId;
            }

            id = ViewIds.panelBarrier;
            Barrier panelBarrier = rootView.findViewById(id);
            if (panelBarrier == null) {
                break missingId;
            }

            id = ViewIds.iconOne;
            ImageView iconOne = rootView.findViewById(id);
            if (iconOne == null) {
                break missingId;
            }

            id = ViewIds.iconTwo;
            ImageView iconTwo = rootView.findViewById(id);
            if (iconTwo == null) {
                break missingId;
            }

            id = ViewIds.iconThree;
            ImageView iconThree = rootView.findViewById(id);
            if (iconThree == null) {
                break missingId;
            }

            // Relies on the root being a ConstraintLayout; otherwise the cast throws
            // ClassCastException before any later lookup runs.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ViewIds.labelOne;
            TextView labelOne = rootView.findViewById(id);
            if (labelOne == null) {
                break missingId;
            }

            id = ViewIds.labelTwo;
            TextView labelTwo = rootView.findViewById(id);
            if (labelTwo == null) {
                break missingId;
            }

            id = ViewIds.labelThree;
            TextView labelThree = rootView.findViewById(id);
            if (labelThree == null) {
                break missingId;
            }

            id = ViewIds.footerPanel;
            LinearLayout footerPanel = rootView.findViewById(id);
            if (footerPanel == null) {
                break missingId;
            }

            id = ViewIds.wheelPanel;
            View viewWheelPanel = rootView.findViewById(id);
            if (viewWheelPanel == null) {
                break missingId;
            }
            // If the wheel panel lacks one of its children, WheelPanelBinding.bind throws from
            // inside and names its own missing id.
            WheelPanelBinding wheelPanel = WheelPanelBinding.bind(viewWheelPanel);

            id = ViewIds.dialogPanel;
            View viewDialogPanel = rootView.findViewById(id);
            if (viewDialogPanel == null) {
                break missingId;
            }
            // If the dialog panel lacks one of its children, WheelDialogBinding.bind throws from
            // inside and names that inner id.
            WheelDialogBinding dialogPanel = WheelDialogBinding.bind(viewDialogPanel);

            return new InfoPanelBinding((ConstraintLayout) rootView, panelOne, panelTwo, panelThree,
                    panelFour, panelFive, panelBarrier, iconOne, iconTwo, iconThree, contentLayout,
                    labelOne, labelTwo, labelThree, footerPanel, wheelPanel, dialogPanel);
        }
        // Reached only through a break. The numeric id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
