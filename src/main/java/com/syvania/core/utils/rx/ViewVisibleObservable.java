package com.syvania.core.utils.rx;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import e.b.e0.c_2;
import e.b.q;
import e.b.r;
import e.b.s;

/**
 * Emits true or false on each global layout, depending on whether the view is shown and on screen.
 * The create() wrapper applies m() to the stream.
 */
public class ViewVisibleObservable implements s<Boolean>, c_2 {
    private View view;
    private final Rect visibleBounds;
    private r<Boolean> subscriber;

    private ViewVisibleObservable(View view) {
        this.view = view;
        // The screen rectangle is captured once, at construction, from the display metrics. A
        // later rotation does not update it.
        visibleBounds = new Rect(0, 0, view.getResources()
                .getDisplayMetrics().widthPixels, view.getResources()
                .getDisplayMetrics().heightPixels);
    }

    public static q<Boolean> create(View view) {
        return q.k(new ViewVisibleObservable(view)).m();
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (view == null) return;
            Rect viewBounds = new Rect();
            // The return value is ignored, and only the rect it fills is used. An empty rect makes
            // the intersect test below return false.
            view.getGlobalVisibleRect(viewBounds);
            // intersect() also clips viewBounds in place, but only the boolean result is used.
            boolean intersect = viewBounds.intersect(visibleBounds);
            boolean isShown = view.isShown();

            if (subscriber != null && !subscriber.h()) {
                // The view counts as visible only if it overlaps the screen and it and all its
                // ancestors are visible. For example, a view scrolled fully off screen emits
                // false.
                subscriber.onNext(intersect && isShown);
            }
        }
    };

    @Override
    public void dispose() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Nulling the view makes h() true and turns any later layout callback into a no-op.
        view = null;
    }

    @Override
    public boolean h() {
        return this.view == null;
    }

    @Override
    public void subscribe(r<Boolean> subscriber) {
        this.subscriber = subscriber;
        this.subscriber.b(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
