package com.syvania.core.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.annotation.NonNull;

import e.b.e0.c_2;
import e.b.q;
import e.b.r;
import e.b.s;

/**
 * Emits the full current text on every change, until disposed. The first emission comes from the
 * first edit, not from the text already present at subscribe time.
 */
public class TextChangeObservable implements s<CharSequence>, c_2 {

  @NonNull private final TextView textView;
  private boolean disposed;
  private r<CharSequence> subscriber;
  private final TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence text, int start, int before, int count) {}

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
      // Changes arriving after the subscriber is disposed are dropped instead of emitted.
      if (subscriber.h()) return;
      subscriber.onNext(text);
    }

    @Override public void afterTextChanged(Editable editable) {}
  };

  private TextChangeObservable(@NonNull TextView textView) {
    this.textView = textView;
  }

  public static q<CharSequence> create(@NonNull TextView view) {
    return q.k(new TextChangeObservable(view));
  }

  @Override
  public void dispose() {
    // The flag is set before the watcher is removed, so h() reports disposal even if a callback is
    // already in flight.
    disposed = true;
    textView.removeTextChangedListener(textWatcher);
  }

  @Override
  public boolean h() {
    return disposed;
  }

  @Override
  public void subscribe(r<CharSequence> subscriber) {
    // The subscriber must be set before the watcher is added, since onTextChanged dereferences it.
    this.subscriber = subscriber;
    this.subscriber.b(this);
    textView.addTextChangedListener(textWatcher);
  }
}
