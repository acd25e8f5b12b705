/*
 * Tracks whether a view is both shown and within the screen area, checking on every global layout
 * pass. The screen rectangle is captured once from display metrics when the instance is built and
 * is not updated afterwards.
 */
package com.syvania.core.utils.rx;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * Emits true or false on each global layout, depending on whether the view is shown and on screen.
 * The create() wrapper applies distinctUntilChanged() to the stream.
 */
public class ViewVisibleObservable implements ObservableOnSubscribe<Boolean>, Disposable {
    private View view;
    private final Rect visibleBounds;
    private ObservableEmitter<Boolean> subscriber;

    private ViewVisibleObservable(View view) {
        this.view = view;
        // Screen area in pixels, from 0,0 to the display width and height, e.g. 0,0,1080,1920 on a
        // 1080x1920 display.
        visibleBounds = new Rect(0, 0, view.getResources()
                .getDisplayMetrics().widthPixels, view.getResources()
                .getDisplayMetrics().heightPixels);
    }

    public static Observable<Boolean> create(View view) {
        return Observable.create(new ViewVisibleObservable(view)).distinctUntilChanged();
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (view == null) return;
            Rect viewBounds = new Rect();
            // Fills viewBounds in screen coordinates; the boolean result is ignored, and the
            // intersect below decides.
            view.getGlobalVisibleRect(viewBounds);
            // True only if the rects overlap with positive area, e.g. view 0,1800,1080,2100
            // against screen 0,0,1080,1920 overlaps in 0,1800,1080,1920; intersect also shrinks
            // viewBounds to that overlap.
            boolean intersect = viewBounds.intersect(visibleBounds);
            // Requires the view and all its ancestors to be visible and attached to a window.
            boolean isShown = view.isShown();

            if (subscriber != null && !subscriber.isDisposed()) {
                subscriber.onNext(intersect && isShown);
            }
        }
    };

    @Override
    public void dispose() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Nulling the view makes isDisposed() true and any later layout callback a no-op.
        view = null;
    }

    @Override
    public boolean isDisposed() {
        return this.view == null;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> subscriber) {
        this.subscriber = subscriber;
        this.subscriber.setDisposable(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
