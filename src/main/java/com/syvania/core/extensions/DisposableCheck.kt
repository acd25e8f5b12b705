/*
 * Reports whether a nullable Disposable exists and is not yet disposed; null gives false.
 */
package com.syvania.core.extensions

import io.reactivex.disposables.Disposable

fun Disposable?.isNotDisposed(): Boolean {
    return this != null && !isDisposed
}
