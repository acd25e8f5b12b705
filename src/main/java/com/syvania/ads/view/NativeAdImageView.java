/*
 * Shows an ad image centred with FIT_CENTER over a blurred, downscaled copy of the same bitmap
 * used as its background. Every image setter reads the drawable back and builds the blur; if the
 * view has no measured size yet, it waits for the next global layout and retries with whatever
 * drawable is set then. Non-bitmap drawables get no blurred background, and detaching clears both
 * image and background.
 */
package com.syvania.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvania.core.utils.BitmapBlur;

public class NativeAdImageView extends AppCompatImageView {

    public NativeAdImageView(Context context) {
        super(context);
    }

    public NativeAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Bitmap blur(Bitmap image) {
        // Scales down to an eighth of the measured size before blurring, so an 800x400 view blurs
        // a 100x50 bitmap.
        int width = (int) (getMeasuredWidth() / 8f);
        int height = (int) (getMeasuredHeight() / 8f);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, true);

        Bitmap outputBitmap = null;
        try {
            // On failure outputBitmap stays null and the caller keeps the existing background.
            outputBitmap = BitmapBlur.blur(getContext(), inputBitmap, 25);
        } catch (Exception e) {
            // blur failed; no background is set
        }

        // The scaled copy is recycled once the blur call has returned.
        inputBitmap.recycle();
        return outputBitmap;
    }

    private void clearBackground() {
        setBackground(null);
        // Goes through the overridden setter, where the null drawable makes applyBlurBackground
        // return at once.
        setImageDrawable(null);
    }

    private boolean hasMeasuredSize() {
        return getMeasuredWidth() != 0 && getMeasuredHeight() != 0;
    }

    private boolean isEmptyDrawable(Drawable drawable) {
        if (drawable == null) {
            return true;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            // A recycled bitmap counts as empty so it is never scaled or blurred.
            return bitmap == null || bitmap.isRecycled();
        } else {
            return false;
        }
    }

    private void applyBlurBackground(Drawable drawable) {
        if (isEmptyDrawable(drawable)) {
            return;
        }

        if (hasMeasuredSize()) {
            // Only bitmap drawables are blurred; other drawables leave the background unchanged.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                Bitmap blurImage = blur(bitmap);
                if (blurImage != null) {
                    setBackground(new BitmapDrawable(getResources(), blurImage));
                }
            }
        } else {
            getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the listener fires once; the current drawable is
                            // re-read so a newer image wins, and if the size is still zero another
                            // listener is registered.
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            applyBlurBackground(getDrawable());
                        }
                    });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearBackground();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested scale type is ignored and FIT_CENTER is always used.
        super.setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyBlurBackground(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyBlurBackground(getDrawable());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyBlurBackground(getDrawable());
    }
}
