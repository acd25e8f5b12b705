package app.cache.bitmap

/**
 * A source of bitmaps.
 */
interface BitmapSource
