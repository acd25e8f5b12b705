package io.meltelor.image.gpu.adjust

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * An adjuster bound to one GPUImage filter instance.
 */
abstract class FilterAdjuster<T : GPUImageFilter>(protected val filter: T) : Adjuster<T>
