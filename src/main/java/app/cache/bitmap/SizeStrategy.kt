package app.cache.bitmap

/**
 * How a bitmap provider sizes the bitmaps it gives out.
 */
interface SizeStrategy
