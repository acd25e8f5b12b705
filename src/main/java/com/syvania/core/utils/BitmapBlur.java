/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur and returns the result in a new
 * mutable copy, leaving the input untouched; a null context or image returns null. Elapsed
 * milliseconds for the copy and for the whole call are logged.
 */
package com.syvania.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public class BitmapBlur {
    @SuppressLint("NewApi")
    public static Bitmap blur(Context context, Bitmap image, int radius) {
        if (context == null) return null;
        if (image == null) return null;
        final long start = System.currentTimeMillis();
        Bitmap bitmapOut = image.copy(image.getConfig(), true);
        Log.i("Blur", "RenderScript copy time " + (System.currentTimeMillis() - start));

        RenderScript rs = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(
                rs, image, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 matches four 8-bit channels per pixel, as in ARGB_8888 bitmaps; setRadius accepts
        // values above 0 up to 25.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmapOut);
        // Destroying the script, the allocations and the context releases their native resources.
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        Log.i("Blur", "RenderScript time " + (System.currentTimeMillis() - start));
        return bitmapOut;
    }

}
