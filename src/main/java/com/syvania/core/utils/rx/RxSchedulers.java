package com.syvania.core.utils.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A single place for the two schedulers used by RxTransformers.
 */
public class RxSchedulers {
  public static Scheduler mainThread() {
    return AndroidSchedulers.mainThread();
  }

  public static Scheduler io() {
    return Schedulers.io();
  }
}
