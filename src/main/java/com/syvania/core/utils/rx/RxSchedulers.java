package com.syvania.core.utils.rx;

import e.b.l0.a;
import e.b.w;

/**
 * A single place for the two schedulers used by RxTransformers.
 */
public class RxSchedulers {
  public static w mainThread() {
    return a.c();
  }

  public static w io() {
    return e.b.d0.b.a.a();
  }
}
