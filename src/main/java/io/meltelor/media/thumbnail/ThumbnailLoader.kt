/*
 * Extracts a frame near the start of a video as a Bitmap on the IO scheduler; the Maybe completes
 * empty when no frame is found.
 */
package io.meltelor.media.thumbnail

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.schedulers.Schedulers

object ThumbnailLoader {

    fun loadThumbnail(filename: String): Maybe<Bitmap> {
        return Maybe.create<Bitmap> {
            extractFrame(filename, it)
        }.subscribeOn(Schedulers.io())
    }

    private fun extractFrame(filename: String, emitter: MaybeEmitter<Bitmap>) {
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(filename)
            // 1 us = 0.001 ms, 1 ms = 0.001 second
            val frame = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
            if (frame != null) {
                emitter.onSuccess(frame)
            }
        } finally {
            // Runs even when setDataSource throws, so the retriever is freed; the exception then
            // reaches the subscriber as an error.
            retriever?.release()
        }
        emitter.onComplete()
    }
}
