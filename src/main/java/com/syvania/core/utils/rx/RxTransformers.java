package com.syvania.core.utils.rx;

import e.b.c0;

public class RxTransformers {

  /**
   * Subscribes upstream on the main thread and delivers results on the io scheduler.
   */
  public static <T> c0<T, T> mainToIo() {
    return upstream -> upstream.L(RxSchedulers.mainThread()).E(RxSchedulers.io());
  }

  /**
   * The reverse of mainToIo: subscribes on io and delivers results on the main thread.
   */
  public static <T> c0<T, T> ioToMain() {
    return upstream -> upstream.L(RxSchedulers.io()).E(RxSchedulers.mainThread());
  }
}
