/*
 * Single that succeeds with the RecyclerView the first time a child view attaches after
 * subscription, then stops listening. Single.defer creates a fresh instance for each subscriber,
 * so each keeps its own listener and emitter, and downstream disposal reaches dispose through
 * setDisposable.
 */
package com.syvania.core.utils.rx;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

public class RecyclerViewAttachObservable implements SingleOnSubscribe<RecyclerView>, Disposable {
  private RecyclerView recyclerView;
  private SingleEmitter<RecyclerView> subscriber;

  private RecyclerViewAttachObservable(RecyclerView view) {
    recyclerView = view;
  }

  public static Single<RecyclerView> create(RecyclerView view) {
    return Single.defer(() -> Single.create(new RecyclerViewAttachObservable(view)));
  }

  private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
    @Override public void onChildViewAttachedToWindow(@NonNull View view) {
      // Ignores callbacks that arrive after dispose has cleared the view.
      if (recyclerView == null) return;
      // Unregisters before emitting, so only the first attach event produces a result.
      recyclerView.removeOnChildAttachStateChangeListener(this);
      if (!subscriber.isDisposed()) {
        subscriber.onSuccess(recyclerView);
      }
    }

    @Override public void onChildViewDetachedFromWindow(@NonNull View view) {}
  };

  @Override
  public void dispose() {
    if (recyclerView != null) {
      recyclerView.removeOnChildAttachStateChangeListener(attachListener);
    }
    // After this, isDisposed() reports true, and the attach callback becomes a no-op.
    recyclerView = null;
  }

  @Override
  public boolean isDisposed() {
    return this.recyclerView == null;
  }

  @Override
  public void subscribe(SingleEmitter<RecyclerView> subscriber) {
    this.subscriber = subscriber;
    // Registered before the listener is added, so disposing the Single removes the listener.
    this.subscriber.setDisposable(this);
    recyclerView.addOnChildAttachStateChangeListener(attachListener);
  }
}
