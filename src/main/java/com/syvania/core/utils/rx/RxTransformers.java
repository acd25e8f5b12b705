package com.syvania.core.utils.rx;

import io.reactivex.SingleTransformer;

public class RxTransformers {

  /**
   * Subscribes upstream on the main thread and delivers results on the io scheduler.
   */
  public static <T> SingleTransformer<T, T> mainToIo() {
    return upstream -> upstream.subscribeOn(RxSchedulers.mainThread()).observeOn(RxSchedulers.io());
  }

  /**
   * The reverse of mainToIo: subscribes on io and delivers results on the main thread.
   */
  public static <T> SingleTransformer<T, T> ioToMain() {
    return upstream -> upstream.subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread());
  }
}
