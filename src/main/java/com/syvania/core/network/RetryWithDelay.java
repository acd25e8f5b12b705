package com.syvania.core.network;

import e.b.f0.g_2;
import e.b.h_2;

import rx.a;

import java.util.concurrent.TimeUnit;

/**
 * Retries a failed stream up to three times, after 1, 3 and 5 seconds, then passes the last error
 * on.
 */
public class RetryWithDelay implements g_2<h_2<Throwable>, h_2<?>> {
  private static final int[] delaysSeconds = {1, 3, 5};
  private final int[] delays = delaysSeconds;
  /**
   * The counter lives on the instance, so one instance shares its retry budget across all the
   * streams it is applied to.
   */
  private int retryCount = 0;

  @Override
  public h_2<?> apply(h_2<Throwable> errors) {
    return errors.g(e -> nextRetry(e));
  }

  private a nextRetry(Throwable e) {
    // With three delays, the fourth error is re-emitted instead of being retried.
    if (retryCount < delays.length) {
      int delay = delays[retryCount++];
      waitFor(delay);
      return h_2.x(delay, TimeUnit.SECONDS);
    }
    return h_2.e(e);
  }

  public void waitFor(int delay) {
    throw null;
  }
}
