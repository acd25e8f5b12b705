/*
 * Single that succeeds with the view on the first global layout pass after subscribe. The listener
 * removes itself, emits and then disposes, so one subscription yields at most one value and leaves
 * no listener behind.
 */
package com.syvania.core.utils.rx;

import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

public class ViewFirstLayoutObservable implements SingleOnSubscribe<View>, Disposable {
    private View view;
    private SingleEmitter<View> subscriber;

    private ViewFirstLayoutObservable(View view) {
        this.view = view;
    }

    public static Single<View> create(View view) {
        // There is no defer, so all subscribers of the returned Single share this single instance
        // and its view.
        return Single.create(new ViewFirstLayoutObservable(view));
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (view == null) return;
            // Removed before emitting, so later layout passes never reach this listener.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (subscriber != null && !subscriber.isDisposed()) {
                subscriber.onSuccess(view);
            }
            // Clears the view so that isDisposed() turns true after the single emission.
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
    public boolean isDisposed() {
        return this.view == null;
    }

    @Override
    public void subscribe(SingleEmitter<View> subscriber) {
        this.subscriber = subscriber;
        this.subscriber.setDisposable(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
