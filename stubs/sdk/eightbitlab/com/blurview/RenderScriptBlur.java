package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvania.core.utils.BitmapBlur;

/**
 * Stand-in for eightbitlab's RenderScriptBlur (BlurView's RenderScript algorithm): hands the blur
 * on to the tree's BitmapBlur.
 */
public class RenderScriptBlur {
    private final Context context;

    public RenderScriptBlur(Context context) {
        this.context = context;
    }

    /** A blurred copy; RenderScript takes radii up to 25. */
    Bitmap blur(Bitmap bitmap, float blurRadius) {
        return BitmapBlur.blur(context, bitmap, Math.round(Math.min(blurRadius, 25f)));
    }
}
