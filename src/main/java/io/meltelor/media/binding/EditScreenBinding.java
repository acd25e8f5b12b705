/*
 * Binds the edit-screen layout to typed view references. inflate builds the view tree from
 * MediaLayouts.editScreen and hands its root to bind, which finds every required child by id and
 * stores each one in a final field. The switcher panel child goes to SwitcherBinding.bind, so that
 * nested subtree is checked by its own rules. Binding stops at the first failed lookup with a
 * NullPointerException naming that id, so a caller gets either a complete object or none. Once
 * built, the binding only holds references and keeps no state of its own.
 */
package io.meltelor.media.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.syvania.ads.view.BannerView;

import io.meltelor.media.MediaLayouts;
import io.meltelor.media.ViewIds;
import io.meltelor.media.ui.view.ModificationControlsView;

public final class EditScreenBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BannerView bannerView;

    @NonNull
    public final Barrier barrier;

    /**
     * Holds the ImageView looked up under ViewIds.previewImage.
     */
    @NonNull
    public final ImageView ivHint;

    /**
     * Holds the ImageView looked up under ViewIds.backgroundImage.
     */
    @NonNull
    public final ImageView btnDone;

    /**
     * Nested binding built from the view under ViewIds.switcherPanel, giving access to that
     * panel's own children.
     */
    @NonNull
    public final SwitcherBinding controlsModeration;

    @NonNull
    public final ModificationControlsView controlsModification;

    @NonNull
    public final ImageView btnClose;

    /**
     * Holds the FrameLayout looked up under ViewIds.contentFrame.
     */
    @NonNull
    public final FrameLayout progressBar;

    /**
     * Same object as the root, because bind casts the root itself instead of looking up a child.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView rvItems;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Holds the TextView looked up under ViewIds.titleText.
     */
    @NonNull
    public final TextView tvHint;

    /**
     * Private, so instances come only from bind, which supplies arguments only after every lookup
     * has succeeded.
     */
    private EditScreenBinding(@NonNull ConstraintLayout rootView, @NonNull BannerView bannerView,
                              @NonNull Barrier barrier, @NonNull ImageView previewImage,
                              @NonNull ImageView backgroundImage,
                              @NonNull SwitcherBinding switcherPanel,
                              @NonNull ModificationControlsView modificationControls,
                              @NonNull ImageView closeButton, @NonNull FrameLayout contentFrame,
                              @NonNull ConstraintLayout contentLayout,
                              @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
                              @NonNull TextView titleText) {
        this.rootView = rootView;
        this.bannerView = bannerView;
        this.barrier = barrier;
        this.ivHint = previewImage;
        this.btnDone = backgroundImage;
        this.controlsModeration = switcherPanel;
        this.controlsModification = modificationControls;
        this.btnClose = closeButton;
        this.progressBar = contentFrame;
        this.contentLayout = contentLayout;
        this.rvItems = recyclerView;
        this.toolbar = toolbar;
        this.tvHint = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root's layout attributes are not resolved
     * against any container, and the caller must add the root where it belongs.
     */
    @NonNull
    public static EditScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditScreenBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root rather than the parent,
        // and attaching is then done by hand. A true attachToParent therefore needs a non-null
        // parent for the addView call.
        View root = inflater.inflate(MediaLayouts.editScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditScreenBinding bind(@NonNull View rootView) {
        // Looks up each required child; the id of the first missing one is reported.
        int id;
        // Each step assigns id before its lookup, so when a lookup returns null and the break
        // leaves the block, id still holds that view's id. For example, if the banner is found but
        // the barrier is not, id equals ViewIds.barrier and the message names the barrier
        // resource.
        missingId: {
            id = ViewIds.bannerView;
            BannerView bannerView = rootView.findViewById(id);
            if (bannerView == null) {
                break missingId;
            }

            id = ViewIds.barrier;
            Barrier barrier = rootView.findViewById(id);
            if (barrier == null) {
                break missingId;
            }

            id = ViewIds.previewImage;
            ImageView previewImage = rootView.findViewById(id);
            if (previewImage == null) {
                break missingId;
            }

            id = ViewIds.backgroundImage;
            ImageView backgroundImage = rootView.findViewById(id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = ViewIds.switcherPanel;
            View viewSwitcherPanel = rootView.findViewById(id);
            if (viewSwitcherPanel == null) {
                break missingId;
            }
            // SwitcherBinding.bind throws on its own if one of the panel's children is missing,
            // and its message names that inner child's id.
            SwitcherBinding switcherPanel = SwitcherBinding.bind(viewSwitcherPanel);

            id = ViewIds.modificationControls;
            ModificationControlsView modificationControls = rootView.findViewById(id);
            if (modificationControls == null) {
                break missingId;
            }

            id = ViewIds.closeButton;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = ViewIds.contentFrame;
            FrameLayout contentFrame = rootView.findViewById(id);
            if (contentFrame == null) {
                break missingId;
            }

            // The cast needs the layout root to be a ConstraintLayout; any other root type throws
            // ClassCastException here.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ViewIds.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = ViewIds.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            return new EditScreenBinding((ConstraintLayout) rootView, bannerView, barrier,
                    previewImage, backgroundImage, switcherPanel, modificationControls, closeButton,
                    contentFrame, contentLayout, recyclerView, toolbar, titleText);
        }
        // Reached only through a break. getResourceName turns the numeric id into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
