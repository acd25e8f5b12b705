package io.meltelor.spectr.data.image

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.b_2
import com.bumptech.glide.load.a
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.j
import com.bumptech.glide.p.g_2
import com.bumptech.glide.p.l.j as Target
import e.b.c_2
import e.b.e_2
import io.meltelor.spectr.SpectrLog

/**
 * Completes once Glide has loaded the url into its cache, or errors with the load failure.
 */
class ImagePreloader(private val context: Context, private val url: String) : e_2 {

    override fun a(emitter: c_2) {
        b_2.t(context)
            .r(url)
            .j(j.a_4)
            .M0(object : g_2<Drawable> {
                // Returning true marks the failure handled, so Glide does no further target
                // handling; the cause comes from e?.f(), with a message naming the model when that
                // is null.
                override fun d(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    emitter.onError(e?.f() ?: Throwable("Glide preload failed. $model"))
                    return true
                }

                // Returning false lets Glide go on delivering the resource to the target after the
                // emitter completes.
                override fun f(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: a?, isFirstResource: Boolean): Boolean {
                    SpectrLog.appLog.info("GlidePreCache. Preloaded ${dataSource?.name} $model")
                    emitter.onComplete()
                    return false
                }
            })
            .T0()
    }
}
