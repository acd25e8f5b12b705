/*
 * Declares an abstract base for size strategies that adds no members of its own.
 */
package app.cache.bitmap

abstract class BitmapSizeStrategy : SizeStrategy
