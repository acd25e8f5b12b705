/*
 * Binds the editor home layout's only required view, the pick-media button, to the root it was
 * found in. bind fails through Views.require when the button is absent, and getRoot returns the
 * view that was passed in.
 */
package io.meltelor.spectr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import io.meltelor.spectr.R;

/**
 * The photo picker button of fragment_editor_home.
 */
public final class FragmentEditorHomeBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View btnPickMedia;

    private FragmentEditorHomeBinding(@NonNull View rootView, @NonNull View btnPickMedia) {
        this.rootView = rootView;
        this.btnPickMedia = btnPickMedia;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditorHomeBinding bind(@NonNull View rootView) {
        // The button is typed as a plain View, so any view class may carry the btnPickMedia id
        // without a cast failing.
        return new FragmentEditorHomeBinding(rootView, Views.require(rootView, R.id.btnPickMedia));
    }
}
