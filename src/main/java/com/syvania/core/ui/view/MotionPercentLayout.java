/*
 * A ConstraintLayout that sizes itself to a percentage of the space its parent offers and centers
 * itself in that space. onMeasure records the offered width and height in fields and forces an
 * exact size from them; onLayout, which runs after measuring, reads those fields back to offset
 * the bounds it passes on. Percentages come from XML attributes, default to 100 and are clamped to
 * 0–100.
 */
package com.syvania.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvania.core.PercentStyles;

public class MotionPercentLayout extends ConstraintLayout {

    private int widthPercent;
    private int heightPercent;

    private int parentWidth;
    private int parentHeight;


    public MotionPercentLayout(Context context) {
        super(context);
    }

    public MotionPercentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MotionPercentLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            widthPercent = heightPercent = 100;
        } else {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, PercentStyles.MotionPercentLayout, 0, 0);
            heightPercent = styledAttributes.getInt(PercentStyles.MotionPercentLayout_heightPercent, 100);
            widthPercent = styledAttributes.getInt(PercentStyles.MotionPercentLayout_widthPercent, 100);

            // Clamping keeps the size within the offered space: 150 becomes 100 and -5 becomes 0.
            if (widthPercent > 100) {
                widthPercent = 100;
            }

            if (heightPercent > 100) {
                heightPercent = 100;
            }

            if (widthPercent < 0) {
                widthPercent = 0;
            }

            if (heightPercent < 0) {
                heightPercent = 0;
            }

            styledAttributes.recycle();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With 1080 offered and 50 percent, the measured width is 540, so the margin is (1080 -
        // 540) / 2 = 270 and left and right both move by 270.
        if (widthPercent != 100) {
            int viewSideMargin = (int) ((parentWidth - getMeasuredWidth()) / 2f);
            left += viewSideMargin;
            right += viewSideMargin;
        }
        if (heightPercent != 100) {
            int viewVerticalMargin = (int) ((parentHeight - getMeasuredHeight()) / 2f);
            top += viewVerticalMargin;
            bottom += viewVerticalMargin;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Float division, then truncation: 1080 at 33 percent gives 356.4, stored as 356.
        int viewWidth = (int) (parentWidth * widthPercent / 100f);
        int viewHeight = (int) (parentHeight * heightPercent / 100f);

        // EXACTLY makes the superclass measure with exactly this size, whatever mode the parent
        // used.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWidthPercent(int widthPercent) {
        this.widthPercent = widthPercent;
        requestLayout();
    }
}
