package app.ads.view;

import android.view.View;

import com.google.android.gms.ads.AdView;

import io.reactivex.Observable;

/**
 * Contract for a view that holds a banner; state and loaded flags are exposed as streams.
 */
public interface AdViewHost {

  Observable<Boolean> observeLoaded();

  Observable<Integer> observeState();

  boolean isVisible();

  void showNextBanner();

  void hide();

  int getChildCount();

  View getNextView();

  void attachAdView(AdView adView);

  String getTag();

  boolean isAttachedToWindow();
}
