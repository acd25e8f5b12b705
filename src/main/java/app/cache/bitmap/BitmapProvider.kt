/*
 * Builds a bitmap source around a given size strategy and logs that strategy once, at debug level,
 * when constructed.
 */
package app.cache.bitmap

import android.util.Log

class BitmapProvider(private val bitmapSizeStrategy: SizeStrategy) :
    BitmapSource {

    init {
        Log.d("BitmapProvider.", "BitmapProvider. init with $bitmapSizeStrategy")
    }
}
