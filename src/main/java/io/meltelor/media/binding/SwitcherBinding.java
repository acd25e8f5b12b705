/*
 * Binds a small switcher panel. bind takes the panel's root view, finds two images, a ViewSwitcher
 * and two text views by id, and keeps them together with the root itself. EditScreenBinding.bind
 * calls it on the view under ViewIds.switcherPanel. A failure here therefore surfaces while the
 * edit screen is being bound, and the message names the id that is missing inside the panel.
 */
package io.meltelor.media.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.meltelor.media.ViewIds;

public final class SwitcherBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageTwo;

    /**
     * Same object as the root; bind does not search for it.
     */
    @NonNull
    public final ConstraintLayout layoutPanel;

    @NonNull
    public final ViewSwitcher switcher;

    /**
     * Holds the TextView looked up under ViewIds.switcherTitleText, while tabSingle holds the one
     * under ViewIds.subtitleText.
     */
    @NonNull
    public final TextView tabMultiple;

    @NonNull
    public final TextView tabSingle;

    private SwitcherBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageOne,
                            @NonNull ImageView imageTwo, @NonNull ConstraintLayout layoutPanel,
                            @NonNull ViewSwitcher viewSwitcher, @NonNull TextView titleText,
                            @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.layoutPanel = layoutPanel;
        this.switcher = viewSwitcher;
        this.tabMultiple = titleText;
        this.tabSingle = subtitleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitcherBinding bind(@NonNull View rootView) {
        // Looks up each required child; the id of the first missing one is reported.
        int id;
        // Setting id before each lookup lets the break report the first missing child. For
        // example, id is ViewIds.viewSwitcher when both images exist but the switcher does not.
        missingId: {
            id = ViewIds.imageOne;
            ImageView imageOne = rootView.findViewById(id);
            if (imageOne == null) {
                break missingId;
            }

            id = ViewIds.imageTwo;
            ImageView imageTwo = rootView.findViewById(id);
            if (imageTwo == null) {
                break missingId;
            }

            // The root is cast before the later lookups, so a root of another type throws
            // ClassCastException even if every child is present.
            ConstraintLayout layoutPanel = (ConstraintLayout) rootView;

            id = ViewIds.viewSwitcher;
            ViewSwitcher viewSwitcher = rootView.findViewById(id);
            if (viewSwitcher == null) {
                break missingId;
            }

            id = ViewIds.switcherTitleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.subtitleText;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            return new SwitcherBinding((ConstraintLayout) rootView, imageOne, imageTwo, layoutPanel,
                    viewSwitcher, titleText, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
