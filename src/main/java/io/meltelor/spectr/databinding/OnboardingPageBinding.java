/*
 * Wraps one onboarding page's root and its required ivPage picture. bind throws through
 * Views.require when the id is absent, and throws ClassCastException when the view is not an
 * ImageView.
 */
package io.meltelor.spectr.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import io.meltelor.spectr.R;

/**
 * The picture of one onboarding page (fragment_onboarding_page).
 */
public final class OnboardingPageBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageView ivPage;

    private OnboardingPageBinding(@NonNull View rootView, @NonNull ImageView ivPage) {
        this.rootView = rootView;
        this.ivPage = ivPage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static OnboardingPageBinding bind(@NonNull View rootView) {
        // Each page binds its own view, so the pager's pages never share an ivPage instance.
        return new OnboardingPageBinding(rootView, Views.require(rootView, R.id.ivPage));
    }
}
