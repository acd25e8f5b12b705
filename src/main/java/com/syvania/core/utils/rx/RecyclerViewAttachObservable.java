package com.syvania.core.utils.rx;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.b.a0;
import e.b.e0.c_2;
import e.b.x;
import e.b.y;

/**
 * Emits the RecyclerView once, the first time any child is attached to the window after
 * subscribing. Disposal is tracked by nulling recyclerView.
 */
public class RecyclerViewAttachObservable implements a0<RecyclerView>, c_2 {
  private RecyclerView recyclerView;
  private y<RecyclerView> subscriber;

  private RecyclerViewAttachObservable(RecyclerView view) {
    recyclerView = view;
  }

  public static x<RecyclerView> create(RecyclerView view) {
    return x.i(new RecyclerViewAttachObservable(view));
  }

  /**
   * The listener removes itself on the first attach, so later attaches never emit again.
   */
  private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
    @Override public void onChildViewAttachedToWindow(@NonNull View view) {
      // The view is null after dispose, so a callback arriving late is ignored.
      if (recyclerView == null) return;
      recyclerView.removeOnChildAttachStateChangeListener(this);
      if (!subscriber.h()) {
        subscriber.a(recyclerView);
      }
    }

    @Override public void onChildViewDetachedFromWindow(@NonNull View view) {}
  };

  @Override
  public void dispose() {
    if (recyclerView != null) {
      recyclerView.removeOnChildAttachStateChangeListener(attachListener);
    }
    // After this, h() reports true, and the attach callback becomes a no-op.
    recyclerView = null;
  }

  @Override
  public boolean h() {
    return this.recyclerView == null;
  }

  @Override
  public void subscribe(y<RecyclerView> subscriber) {
    // The subscriber is stored before the listener is added, because the listener reads it as soon
    // as a child attaches.
    this.subscriber = subscriber;
    this.subscriber.b(this);
    recyclerView.addOnChildAttachStateChangeListener(attachListener);
  }
}
