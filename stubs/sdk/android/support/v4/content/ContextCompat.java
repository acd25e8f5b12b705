package android.support.v4.content;

import android.content.Context;

/**
 * Stands in for the old support library's ContextCompat (com.android.support:support-compat), the one
 * support-library class that uCrop 2.2.0's views (AspectRatioTextView, HorizontalProgressWheelView)
 * call; it hands on to androidx's ContextCompat.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
