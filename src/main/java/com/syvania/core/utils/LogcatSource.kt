/*
 * Dumps the device's logcat into a String and passes it to FileUtils.writeTempFile, exposing both
 * steps as one RxJava Single that does nothing until subscribed. collectLogs is a top-level
 * shortcut to the same Single.
 */
package com.syvania.core.utils

import android.content.Context
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleSource
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

fun collectLogs(context: Context): Single<String> = LogcatSource.logcatSingle(context)

object LogcatSource {

    @JvmStatic
    fun logcatSingle(context: Context): Single<String> =
        Single.create<String> { readLogcat(it) }
            .flatMap { saveLogcat(context, it) }

    private fun readLogcat(emitter: SingleEmitter<String>) {
        try {
            // The -d flag makes logcat print the buffered log and exit, so the read loop reaches
            // the end of the stream instead of blocking.
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))

            val log = StringBuilder()
            try {
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    log.append(line).append('\n')
                    line = bufferedReader.readLine()
                }
            } finally {
                // Closed and ended whether the read succeeds or fails.
                bufferedReader.close()
                process.destroy()
            }

            emitter.onSuccess(log.toString())
        } catch (e: IOException) {
            // Only an IOException from exec, reading or closing becomes an onError here.
            emitter.onError(e)
        }
    }

    // name receives the full log text emitted by readLogcat.
    private fun saveLogcat(context: Context, name: String): SingleSource<String> = FileUtils.writeTempFile(context, name)
}
