package com.syvania.core.utils.rx;

import android.view.View;
import android.view.ViewTreeObserver;

import e.b.a0;
import e.b.e0.c_2;
import e.b.x;
import e.b.y;

/**
 * Emits the view once, on the first global layout after subscribing, then disposes itself.
 */
public class ViewFirstLayoutObservable implements a0<View>, c_2 {
    private View view;
    private y<View> subscriber;

    private ViewFirstLayoutObservable(View view) {
        this.view = view;
    }

    public static x<View> create(View view) {
        return x.i(new ViewFirstLayoutObservable(view));
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The view is null once disposed, so a layout pass that was already queued does
            // nothing.
            if (view == null) return;
            // The listener is removed before emitting, so a layout triggered by the downstream
            // handler cannot emit again.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (subscriber != null && !subscriber.h()) {
                subscriber.a(view);
            }
            // Clears the view so that h() turns true after the single emission.
            dispose();
        }
    };

    @Override
    public void dispose() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        view = null;
    }

    @Override
    public boolean h() {
        return this.view == null;
    }

    @Override
    public void subscribe(y<View> subscriber) {
        this.subscriber = subscriber;
        this.subscriber.b(this);
        // The subscriber and disposable are wired before the listener is added, so the first
        // layout can always emit.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
