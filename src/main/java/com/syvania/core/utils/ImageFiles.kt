/*
 * Names JPEG files by the current epoch milliseconds, with Locale.US keeping the digits ASCII, and
 * writes a Bitmap as JPEG, closing the stream even when compression throws.
 */
package com.syvania.core.utils

import android.graphics.Bitmap
import java.io.File
import java.io.IOException
import java.util.Locale

fun timestampFileName(): String =
     String.format(Locale.US, "%d.jpg", System.currentTimeMillis())

@Throws(IOException::class)
fun saveJpeg(bm: Bitmap, file: File, quality: Int) =
    file.outputStream().use { out ->
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out)
        out.flush()
    }
