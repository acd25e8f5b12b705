/*
 * Null-aware liveness checks for Disposable and SerialDisposable. A SerialDisposable that holds no
 * disposable counts as null-or-disposed and has no active disposable.
 */
package com.syvania.core.extensions

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable

fun SerialDisposable.isNullOrDisposed(): Boolean {
    return get() == null || isDisposed
}

fun Disposable?.isLive(): Boolean {
    return this != null && !isDisposed
}

fun SerialDisposable.hasActiveDisposable() = get() != null && get()?.isDisposed == false
