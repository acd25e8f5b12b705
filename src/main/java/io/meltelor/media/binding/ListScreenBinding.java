/*
 * Binds the list-screen layout to typed references. bind receives an already inflated root, finds
 * each required child by id and stores the results in final fields, failing on the first child
 * that is absent. The footer child is wrapped by LoadingBinding.bind, which checks its own
 * subtree. Instances come only from bind, so callers inflate the layout themselves and pass its
 * root in.
 */
package io.meltelor.media.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvania.ads.view.BannerView;
import com.syvania.core.loading.LoadingBinding;

import io.meltelor.media.ViewIds;

public final class ListScreenBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BannerView bannerView;

    /**
     * Holds the ImageView looked up under ViewIds.previewImage.
     */
    @NonNull
    public final ImageView closeButton;

    /**
     * Looked up under ViewIds.backgroundImage. In this layout the view with that id must be a
     * FloatingActionButton, or the typed assignment throws ClassCastException.
     */
    @NonNull
    public final FloatingActionButton addButton;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView titleText;

    /**
     * Nested LoadingBinding over the view under ViewIds.listFooterPanel.
     */
    @NonNull
    public final LoadingBinding footerPanel;

    @NonNull
    public final ConstraintLayout emptyLayout;

    private ListScreenBinding(@NonNull ConstraintLayout rootView, @NonNull BannerView bannerView,
                              @NonNull ImageView imageView,
                              @NonNull FloatingActionButton addButton,
                              @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
                              @NonNull TextView titleText,
                              @NonNull LoadingBinding footerPanel,
                              @NonNull ConstraintLayout emptyLayout) {
        this.rootView = rootView;
        this.bannerView = bannerView;
        this.closeButton = imageView;
        this.addButton = addButton;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.footerPanel = footerPanel;
        this.emptyLayout = emptyLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        // Looks up each required child; the id of the first missing one is reported.
        int id;
        // id is set before each lookup, so the break leaves it naming the view that was not found.
        // For example, it holds ViewIds.toolbar when every earlier child exists but the toolbar
        // does not.
        missingId: {
            id = ViewIds.bannerView;
            BannerView bannerView = rootView.findViewById(id);
            if (bannerView == null) {
                break missingId;
            }

            id = ViewIds.previewImage;
            ImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = ViewIds.backgroundImage;
            FloatingActionButton addButton = rootView.findViewById(id);
            if (addButton == null) {
                break missingId;
            }

            id = ViewIds.listRecyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = ViewIds.listTitleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.listFooterPanel;
            View viewListFooterPanel = rootView.findViewById(id);
            if (viewListFooterPanel == null) {
                break missingId;
            }
            // LoadingBinding.bind is given the footer view and checks that view's own contents.
            LoadingBinding footerPanel = LoadingBinding.bind(viewListFooterPanel);

            id = ViewIds.emptyLayout;
            ConstraintLayout emptyLayout = rootView.findViewById(id);
            if (emptyLayout == null) {
                break missingId;
            }

            // The root cast requires a ConstraintLayout root; any other type throws
            // ClassCastException here, even after all lookups have succeeded.
            return new ListScreenBinding((ConstraintLayout) rootView, bannerView, imageView,
                    addButton, recyclerView, toolbar, titleText, footerPanel, emptyLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
