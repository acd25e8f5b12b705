/*
 * Observable that emits the TextView's text on each change after subscribe; no value is emitted
 * for text already present. Disposing downstream calls dispose through setDisposable, which
 * detaches the watcher.
 */
package com.syvania.core.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class TextChangeObservable implements ObservableOnSubscribe<CharSequence>, Disposable {

  @NonNull private final TextView textView;
  private boolean disposed;
  private ObservableEmitter<CharSequence> subscriber;
  private final TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence text, int start, int before, int count) {}

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
      // Skips emission once the downstream has disposed, in case a change arrives before the
      // watcher is removed.
      if (subscriber.isDisposed()) return;
      subscriber.onNext(text);
    }

    @Override public void afterTextChanged(Editable editable) {}
  };

  private TextChangeObservable(@NonNull TextView textView) {
    this.textView = textView;
  }

  public static Observable<CharSequence> create(@NonNull TextView view) {
    // There is no defer here, so every subscription to the returned Observable runs subscribe on
    // this same instance.
    return Observable.create(new TextChangeObservable(view));
  }

  @Override
  public void dispose() {
    // The flag is set before the watcher is removed, so isDisposed() is true even if a callback is
    // already in flight.
    disposed = true;
    textView.removeTextChangedListener(textWatcher);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void subscribe(ObservableEmitter<CharSequence> subscriber) {
    this.subscriber = subscriber;
    // Set before the watcher is added, so any disposal path can remove it.
    this.subscriber.setDisposable(this);
    textView.addTextChangedListener(textWatcher);
  }
}
