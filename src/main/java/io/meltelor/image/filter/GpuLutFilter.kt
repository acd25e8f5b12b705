package io.meltelor.image.filter

import android.content.Context
import android.graphics.BitmapFactory
import io.meltelor.image.model.Filter
import io.reactivex.Single
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

/**
 * A lookup filter whose table is the filter's LUT drawable (a 512x512 lookup image).
 */
class GpuLutFilter : GPUImageLookupFilter() {

    companion object {
        /**
         * Decodes the table when subscribed, on the subscriber's thread, so a filter applied on
         * the main thread is in place before the caller goes on.
         */
        fun load(context: Context, filter: Filter): Single<GpuLutFilter> = Single.fromCallable {
            // inScaled off keeps the table at its pixel size; density scaling would resize the
            // 512x512 image the lookup expects.
            val options = BitmapFactory.Options().apply { inScaled = false }
            GpuLutFilter().apply {
                bitmap = BitmapFactory.decodeResource(context.resources, filter.lutRes, options)
            }
        }
    }
}
