/*
 * Reads one of the nine matrix entries by index; an index outside 0..8 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.syvania.core

import android.graphics.Matrix

fun Matrix.getMatrixValue(valueIndex: Int): Float {
    val value = FloatArray(9)
    getValues(value)
    return value[valueIndex]
}
