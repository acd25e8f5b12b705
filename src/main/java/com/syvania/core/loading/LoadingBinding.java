/*
 * Binds a loading layout whose root is a ConstraintLayout holding two progress bars and a message
 * text view. The bind method looks each child up by id in a fixed order. It returns a binding
 * holding all of them, or throws naming the first id that is not found.
 */
package com.syvania.core.loading;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.syvania.core.ViewIds;

public final class LoadingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar progressPrimary;

    @NonNull
    public final ProgressBar progressSecondary;

    @NonNull
    public final TextView messageText;

    private LoadingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar progressPrimary, @NonNull ProgressBar progressSecondary,
            @NonNull TextView messageText) {
        this.rootView = rootView;
        this.progressPrimary = progressPrimary;
        this.progressSecondary = progressSecondary;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets every failed lookup fall through to one error path. At that
        // point id still holds the id that was not found. For example, if the primary bar exists
        // but the secondary does not, id is ViewIds.progressSecondary at the throw.
        missingId:
        {
            id = ViewIds.progressPrimary;
            ProgressBar progressPrimary = rootView.findViewById(id);
            if (progressPrimary != null) {
                id = ViewIds.progressSecondary;
                ProgressBar progressSecondary = rootView.findViewById(id);
                if (progressSecondary != null) {
                    id = ViewIds.messageText;
                    TextView messageText = rootView.findViewById(id);
                    if (messageText != null) {
                        // The root view must itself be a ConstraintLayout, or this cast throws
                        // ClassCastException.
                        return new LoadingBinding((ConstraintLayout) rootView, progressPrimary,
                                progressSecondary, messageText);
                    }
                }
            }
            break missingId;
        }
        // Resolves the numeric id to its resource name for the message; an id unknown to the
        // resources would make this throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
