package com.syvania.core.extensions

import e.b.e0.Disposable

/**
 * Null counts as disposed.
 */
fun Disposable?.isNotDisposed(): Boolean {
    return this != null && !isDisposed
}
