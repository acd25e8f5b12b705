package io.meltelor.image.gpu.adjust

/**
 * Takes a slider value and sets it on the filter it drives.
 */
interface Adjuster<T> {
    /**
     * Called with each slider value; setting it on the filter is up to the implementation.
     */
    fun apply(value: Int)
}
