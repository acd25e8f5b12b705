/*
 * Holds the onboarding screen's pager, title, subtitle, next and close views, looked up once from
 * the inflated root. The fragment reads them as fields. The root must be a ViewGroup, and each
 * view must exist with a type that matches its field.
 */
package io.meltelor.spectr.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import io.meltelor.spectr.R;

/**
 * The views of fragment_onboarding that OnBoardingFragment uses, as view binding generates them.
 */
public final class FragmentOnboardingBinding implements ViewBinding {
    @NonNull
    private final ViewGroup rootView;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final View btnNext;
    @NonNull
    public final View btnClose;

    private FragmentOnboardingBinding(@NonNull ViewGroup rootView, @NonNull ViewPager2 viewPager,
                                      @NonNull TextView tvTitle, @NonNull TextView tvSubTitle,
                                      @NonNull View btnNext, @NonNull View btnClose) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.tvTitle = tvTitle;
        this.tvSubTitle = tvSubTitle;
        this.btnNext = btnNext;
        this.btnClose = btnClose;
    }

    @Override
    @NonNull
    public ViewGroup getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first required view the layout lacks.
     */
    @NonNull
    public static FragmentOnboardingBinding bind(@NonNull View rootView) {
        // Java evaluates these arguments left to right. The ViewGroup cast runs before any lookup,
        // and a root of another class throws ClassCastException. Each require result is also cast
        // to its field's type at this call, so a tvTitle that is not a TextView fails here and not
        // later.
        return new FragmentOnboardingBinding((ViewGroup) rootView,
                Views.require(rootView, R.id.viewPager), Views.require(rootView, R.id.tvTitle),
                Views.require(rootView, R.id.tvSubTitle), Views.require(rootView, R.id.btnNext),
                Views.require(rootView, R.id.btnClose));
    }
}
