/*
 * Retry handler for an error stream: the first three errors wait 1, 3 and then 5 seconds before a
 * retry, and the fourth error is passed on unchanged.
 */
package com.syvania.core.network;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Flowable<Throwable>, Flowable<?>> {
  private static final int[] delaysSeconds = {1, 3, 5};
  private final int[] delays = delaysSeconds;
  /**
   * Counts errors across every call to apply on this instance and is never reset.
   */
  private int retryCount = 0;

  @Override
  public Flowable<?> apply(Flowable<Throwable> errors) {
    return errors.flatMap(e -> nextRetry(e));
  }

  private Publisher nextRetry(Throwable e) {
    if (retryCount < delays.length) {
      int delay = delays[retryCount++];
      waitFor(delay);
      return Flowable.timer(delay, TimeUnit.SECONDS);
    }
    return Flowable.error(e);
  }

  public void waitFor(int delay) {
  }
}
