package app.ads.view;

import android.view.View;

import com.google.android.gms.ads.AdView;

import io.reactivex.Observable;

/**
 * Contract for a view that holds a banner; impressions and visibility are exposed as streams.
 */
public interface AdViewHost {

  Observable<Boolean> observeVisible();

  Observable<Integer> observeImpressions();

  boolean isVisible();

  void showNextBanner();

  void hide();

  int getChildCount();

  View getNextView();

  void attachAdView(AdView adView);

  String getTag();

  boolean isAttachedToWindow();
}
