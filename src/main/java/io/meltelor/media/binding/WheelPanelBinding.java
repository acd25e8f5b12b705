/*
 * Binds a wheel panel subtree. bind finds two frames, a label and a HorizontalProgressWheelView by
 * id, and keeps them with the ConstraintLayout root. InfoPanelBinding.bind calls it on the view
 * under ViewIds.wheelPanel, so a child missing here aborts that outer binding and reports this
 * panel's id.
 */
package io.meltelor.media.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.meltelor.media.ViewIds;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

public final class WheelPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final FrameLayout frameTwo;

    @NonNull
    public final TextView labelText;

    /**
     * Holds the wheel found under ViewIds.wheelWheel.
     */
    @NonNull
    public final HorizontalProgressWheelView rotateWheel;

    private WheelPanelBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameOne,
                              @NonNull FrameLayout frameTwo, @NonNull TextView labelText,
                              @NonNull HorizontalProgressWheelView wheel) {
        this.rootView = rootView;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.labelText = labelText;
        this.rotateWheel = wheel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WheelPanelBinding bind(@NonNull View rootView) {
        // Looks up each required child; the id of the first missing one is reported.
        int id;
        // Each lookup first stores its id, so after a break the message names the view that was
        // absent. For example, it names ViewIds.wheelLabel if both frames are found but the label
        // is not.
        missingId: {
            id = ViewIds.wheelFrameOne;
            FrameLayout frameOne = rootView.findViewById(id);
            if (frameOne == null) {
                break missingId;
            }

            id = ViewIds.wheelFrameTwo;
            FrameLayout frameTwo = rootView.findViewById(id);
            if (frameTwo == null) {
                break missingId;
            }

            id = ViewIds.wheelLabel;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            id = ViewIds.wheelWheel;
            HorizontalProgressWheelView wheel = rootView.findViewById(id);
            if (wheel == null) {
                break missingId;
            }

            // Needs a ConstraintLayout root; any other root type throws ClassCastException at this
            // cast.
            return new WheelPanelBinding((ConstraintLayout) rootView, frameOne, frameTwo, labelText,
                    wheel);
        }
        // Reached only by a break. The id becomes its resource name in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
