package app.ads.view;

import android.view.View;

import com.google.android.gms.ads.AdView;

import e.b.q;

/**
 * Contract for a view that holds a banner; state and loaded flags are exposed as streams.
 */
public interface AdViewHost {

  q<Boolean> observeLoaded();

  q<Integer> observeState();

  boolean isVisible();

  void destroy();

  void hide();

  int getChildCount();

  View getNextView();

  void attachAdView(AdView adView);

  String getTag();

  boolean isAttachedToWindow();
}
