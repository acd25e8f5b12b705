/*
 * Looks up a required child view and fails loudly, naming the id, when it is absent.
 */
package io.meltelor.spectr.databinding;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * The bindings' lookup of a required view.
 */
final class Views {
    private Views() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    static <T extends View> T require(@NonNull View rootView, @IdRes int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName can itself throw for an id the root's resources do not know.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return (T) view;
    }
}
