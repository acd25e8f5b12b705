/*
 * Warms the image cache for one url and reports the outcome as an Rx Completable, usable as the
 * source of Completable.create. Each subscription starts a new Glide preload. The listener
 * completes the emitter when the image is ready, or errors it with the load's origin cause.
 */
package io.meltelor.spectr.data.image

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.meltelor.spectr.SpectrLog

class ImagePreloader(private val context: Context, private val url: String) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable> {
                // Returning true marks the failure handled, so Glide does no further target
                // handling; the cause comes from e?.origin, with a message naming the model when that
                // is null.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    emitter.onError(e?.origin ?: Throwable("Glide preload failed. $model"))
                    return true
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    SpectrLog.info("GlidePreCache. Preloaded ${dataSource?.name} $model")
                    emitter.onComplete()
                    // Returning false leaves Glide's usual handling of the ready resource in
                    // place.
                    return false
                }
            })
            .preload()
    }
}
