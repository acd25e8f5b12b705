package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for eightbitlab's BlurView (com.eightbitlab:blurview 1.6, not served): a FrameLayout
 * that draws, under its children, a blurred copy of what the root it was set up with shows behind
 * it. Only the members MainActivity calls; setupWith returns the view itself as the facade.
 */
public class BlurView extends FrameLayout {
    /** The picture behind is blurred at a quarter of the view's size, then drawn scaled up. */
    private static final float SCALE = 4f;

    private ViewGroup root;
    private Drawable frameClearDrawable;
    private RenderScriptBlur blurAlgorithm;
    private float blurRadius = 16f;
    private boolean fixedTransformationMatrix;
    private boolean drawingRoot;
    private final int[] rootLocation = new int[2];
    private final int[] location = new int[2];

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        invalidate();
        return this;
    }

    /** Drawn first into each frame, where the root draws nothing. */
    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur blurAlgorithm) {
        this.blurAlgorithm = blurAlgorithm;
        return this;
    }

    public BlurView setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    /** With a fixed matrix the offset to the root is taken once, not on every frame. */
    public BlurView setHasFixedTransformationMatrix(boolean fixedTransformationMatrix) {
        this.fixedTransformationMatrix = fixedTransformationMatrix;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // This view lies inside the root it blurs: it is left out of its own picture.
        if (drawingRoot) return;
        if (root != null && blurAlgorithm != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap behind = Bitmap.createBitmap((int) Math.ceil(getWidth() / SCALE),
                    (int) Math.ceil(getHeight() / SCALE), Bitmap.Config.ARGB_8888);
            Canvas behindCanvas = new Canvas(behind);
            behindCanvas.scale(1 / SCALE, 1 / SCALE);
            if (!fixedTransformationMatrix || location[0] == 0 && location[1] == 0) {
                root.getLocationInWindow(rootLocation);
                getLocationInWindow(location);
            }
            behindCanvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
            if (frameClearDrawable != null) {
                frameClearDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
                frameClearDrawable.draw(behindCanvas);
            }
            drawingRoot = true;
            try {
                root.draw(behindCanvas);
            } finally {
                drawingRoot = false;
            }
            Bitmap blurred = blurAlgorithm.blur(behind, blurRadius);
            canvas.save();
            canvas.scale(SCALE, SCALE);
            canvas.drawBitmap(blurred != null ? blurred : behind, 0, 0, null);
            canvas.restore();
        }
        super.draw(canvas);
    }
}
