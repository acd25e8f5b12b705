/*
 * Binds a wheel dialog subtree. bind finds two frames, a label and a HorizontalProgressWheelView
 * from the uCrop widget package by id, and keeps them with the ConstraintLayout root.
 * InfoPanelBinding.bind uses it for the view under ViewIds.dialogPanel, so the first missing child
 * here stops that outer binding and reports this subtree's id.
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

public final class WheelDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final FrameLayout frameTwo;

    /**
     * Holds the TextView looked up under ViewIds.dialogLabel.
     */
    @NonNull
    public final TextView scaleText;

    /**
     * Holds the wheel found under ViewIds.dialogWheel.
     */
    @NonNull
    public final HorizontalProgressWheelView scaleWheel;

    private WheelDialogBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameOne,
                               @NonNull FrameLayout frameTwo, @NonNull TextView labelText,
                               @NonNull HorizontalProgressWheelView wheel) {
        this.rootView = rootView;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.scaleText = labelText;
        this.scaleWheel = wheel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WheelDialogBinding bind(@NonNull View rootView) {
        // Looks up each required child; the id of the first missing one is reported.
        int id;
        // id is updated before each lookup, so a break leaves it on the absent view. If both
        // frames exist but the label does not, the message names ViewIds.dialogLabel.
        missingId: {
            id = ViewIds.dialogFrameOne;
            FrameLayout frameOne = rootView.findViewById(id);
            if (frameOne == null) {
                break missingId;
            }

            id = ViewIds.dialogFrameTwo;
            FrameLayout frameTwo = rootView.findViewById(id);
            if (frameTwo == null) {
                break missingId;
            }

            id = ViewIds.dialogLabel;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            id = ViewIds.dialogWheel;
            HorizontalProgressWheelView wheel = rootView.findViewById(id);
            if (wheel == null) {
                break missingId;
            }

            // The root cast needs a ConstraintLayout root and throws ClassCastException otherwise.
            return new WheelDialogBinding((ConstraintLayout) rootView, frameOne, frameTwo,
                    labelText, wheel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
