/*
 * A size strategy whose maxSize is fixed at Int.MAX_VALUE and shown by toString.
 */
package app.cache.bitmap

class DefaultSizeStrategy : BitmapSizeStrategy(){
    val maxSize = Int.MAX_VALUE

    override fun toString() = "DefaultSizeStrategy(maxSize=$maxSize)"
}
