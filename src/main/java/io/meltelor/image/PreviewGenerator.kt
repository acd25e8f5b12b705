/*
 * Renders filtered thumbnails of one image into ImageViews. Construction starts a background Glide
 * load that decodes the image as a center-cropped RGB_565 bitmap, then marks readiness through an
 * AtomicBoolean and a CompletableSubject. showPreview draws at once when the bitmap is ready;
 * otherwise it waits on the subject, applies the filter on the computation scheduler and sets the
 * result on the main thread. generatePreview first loads a GPU LUT filter for a Filter model and
 * then goes through showPreview.
 */
package io.meltelor.image

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import io.meltelor.image.adjust.LutAdjuster
import io.meltelor.image.filter.GpuLutFilter
import io.meltelor.image.model.Filter
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * With the default width of 100, height becomes (100 * 0.8).toInt() = 80.
 */
class PreviewGenerator(
        private val context: Context,
        private val imagePath: String,
        private val width: Int = 100,
        private val height: Int = (width * 0.8).toInt()
) {

    private lateinit var bitmap: Bitmap

    private val readySubject = CompletableSubject.create()
    private val isReady = AtomicBoolean()

    private val requestManager: RequestManager = Glide.with(context)

    private fun loadBitmap(emitter: CompletableEmitter) {
        // get() blocks until decoding finishes, which is why init runs this on the io scheduler;
        // bitmap is assigned before onComplete, so markReady only runs once it exists.
        bitmap = requestManager
                .asBitmap()
                .load(imagePath)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .submit(height, width)
                .get()

        emitter.onComplete()

        Logger.debug("PreviewGenerator initialization complete")
    }

    private fun markReady() {
        // The flag is set before the subject completes, so a caller that reads true finds bitmap
        // already assigned and skips the subject.
        isReady.set(true)
        readySubject.onComplete()
    }

    // Without a filter the source bitmap is returned unchanged.
    private fun applyFilter(gpuFilter: GPUImageFilter?): Bitmap = gpuFilter
            ?.let {
                GPUImage(context)
                        .apply {
                            setFilter(it)
                            requestRender()
                        }
                        .getBitmapWithFilterApplied(bitmap)
            }
            ?: bitmap

    fun generatePreview(filter: Filter, view: ImageView) {
        GpuLutFilter.load(context, filter)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // observeOn comes first, so the adjustment and showPreview run on the main
                    // thread, and a ready generator renders there synchronously.
                    LutAdjuster(it).apply(100)
                    showPreview(it, view)
                }
                .subscribe()
    }

    fun showPreview(gpuFilter: GPUImageFilter?, view: ImageView) {
        if (isReady.get()) {
            view.setImageBitmap(applyFilter(gpuFilter))
        } else {
            // The source bitmap is still loading, so render once it is ready.
            readySubject
                    .andThen(Single.defer { createFilterObservable(gpuFilter) })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { view.setImageBitmap(it) }
                    .subscribe()
        }
    }

    /**
     * Wrapping applyFilter in Single.create delays rendering until subscription, so it runs on the
     * computation scheduler chosen in showPreview.
     */
    private fun createFilterObservable(gpuFilter: GPUImageFilter?) = Single.create<Bitmap> {
        it.onSuccess(applyFilter(gpuFilter))
    }

    /**
     * Kotlin runs initializers in declaration order, so this block, placed last, starts loading
     * only after requestManager and readySubject exist.
     */
    init {
        Completable.create { loadBitmap(it) }
                .doOnComplete { markReady() }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

}
