package io.meltelor.spectr.download

import android.app.Application
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Fetches a preset file into the app's files/presets folder, which the FileProvider
 * io.meltelor.spectr.provider shares, and emits the local path. A failed fetch is an error.
 */
class PresetDownloader(private val application: Application) {

    private val client = OkHttpClient()

    fun download(url: String): Single<String> = Single.fromCallable {
        val folder = File(application.filesDir, "presets").apply { mkdirs() }
        // Named after the last URL segment, so two URLs ending alike write the same file, and a
        // query string stays in the name.
        val file = File(folder, url.substringAfterLast('/'))
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Preset download failed: ${response.code} $url")
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        file.path
    }.subscribeOn(Schedulers.io())
}
