package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Stand-in for eightbitlab's BlurView (com.eightbitlab:blurview 1.6, not served): a FrameLayout
 * that draws, under its children, a blurred copy of what the root it was set up with shows behind
 * it. As in the library, the picture behind is taken before each frame is drawn (a pre-draw
 * listener), outside the draw pass. Only the members MainActivity calls; setupWith returns the view
 * itself as the facade.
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
    private Bitmap blurred;
    private final int[] rootLocation = new int[2];
    private final int[] location = new int[2];
    private final ViewTreeObserver.OnPreDrawListener blurUpdater = () -> {
        updateBlur();
        return true;
    };

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        root.getViewTreeObserver().addOnPreDrawListener(blurUpdater);
        return this;
    }

    /** Drawn first into each picture, where the root draws nothing. */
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

    /** With a fixed matrix the offset to the root is taken once, not before every frame. */
    public BlurView setHasFixedTransformationMatrix(boolean fixedTransformationMatrix) {
        this.fixedTransformationMatrix = fixedTransformationMatrix;
        return this;
    }

    private void updateBlur() {
        if (root == null || blurAlgorithm == null || getWidth() == 0 || getHeight() == 0 || !isShown()) return;
        Bitmap behind = Bitmap.createBitmap((int) Math.ceil(getWidth() / SCALE),
                (int) Math.ceil(getHeight() / SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(behind);
        canvas.scale(1 / SCALE, 1 / SCALE);
        if (!fixedTransformationMatrix || location[0] == 0 && location[1] == 0) {
            root.getLocationInWindow(rootLocation);
            getLocationInWindow(location);
        }
        canvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
            frameClearDrawable.draw(canvas);
        }
        drawingRoot = true;
        try {
            root.draw(canvas);
        } finally {
            drawingRoot = false;
        }
        Bitmap result = blurAlgorithm.blur(behind, blurRadius);
        blurred = result != null ? result : behind;
    }

    @Override
    public void draw(Canvas canvas) {
        // This view lies inside the root it blurs: it is left out of its own picture.
        if (drawingRoot) return;
        if (blurred != null) {
            canvas.save();
            canvas.scale(SCALE, SCALE);
            canvas.drawBitmap(blurred, 0, 0, null);
            canvas.restore();
        }
        super.draw(canvas);
    }
}
