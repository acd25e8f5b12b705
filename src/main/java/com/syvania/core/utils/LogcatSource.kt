package com.syvania.core.utils

import android.content.Context
import e.b.b0
import e.b.x
import e.b.y
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object LogcatSource {

    @JvmStatic
    fun logcatSingle(context: Context): x<String> =
        x.i<String> { readLogcat(it) }
            .v { saveLogcat(context, it) }

    private fun readLogcat(emitter: y<String>) {
        try {
            // "-d" dumps the current buffer and exits, so reading ends at end of stream instead of
            // following the log.
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))

            val log = StringBuilder()
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                // Line separators are dropped, so all log lines are joined into one string.
                log.append(line)
                line = bufferedReader.readLine()
            }

            emitter.a(log.toString())
        } catch (e: IOException) {
            emitter.onError(e)
        }
    }

    private fun saveLogcat(context: Context, name: String): b0<String> = writeTempFile(context, name)
}
