package com.syvania.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syvania.core.PercentStyles;

/**
 * A {@link FrameLayout} that takes a percentage of the available width and height
 * and centers itself within that space.
 */
public class PercentLayout extends FrameLayout {
	private int widthPercent;
	private int heightPercent;
	
	private int parentWidth;
	private int parentHeight;


	/**
	 * Constructor.
	 * 
	 * @param context
	 *            {@link Context} for the presentation.
	 */
	public PercentLayout(final Context context) {
		// Skips readAttributes, so both percentages stay at 0 and the layout measures to zero
		// size.
		super(context);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            {@link Context} for the presentation.
	 * @param attrs
	 *            Attributes defined with the view.
	 */
	public PercentLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            {@link Context} for the presentation.
	 * @param attrs
	 *            Attributes defined with the view.
	 * @param defStyle
	 *            Style resource defined in the theme.
	 */
	public PercentLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * Clamps both percentages to the range 0 to 100; when there are no attributes, both default to
	 * 100.
	 */
	private void readAttributes(AttributeSet attrs) {
		if (attrs == null){
			widthPercent = heightPercent = 100;
		} else {
			TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, PercentStyles.PercentLayout, 0, 0);
			heightPercent = styledAttributes.getInt(PercentStyles.PercentLayout_heightPercent, 100);
			widthPercent = styledAttributes.getInt(PercentStyles.PercentLayout_widthPercent, 100);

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
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centering adds half of the space left over from the parent to both edges. Example: a
		// parent of 1000 and a width of 600 move the view by 200.
		if (widthPercent != 100) {
			int viewSideMargin = (int)((parentWidth - getMeasuredWidth()) / 2f);
			l += viewSideMargin;
			r += viewSideMargin;
		}
		if (heightPercent != 100) {
			int viewVerticalMargin = (int) ((parentHeight - getMeasuredHeight()) / 2f);
			t += viewVerticalMargin;
			b += viewVerticalMargin;
		}
		
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Both sizes are kept for onLayout, which uses them to compute the centering offset.
		parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Example: a parent of 720 at 25 percent gives an exact width of 180.
		int viewWidth = (int)(parentWidth * widthPercent/100f);
		int viewHeight = (int)(parentHeight * heightPercent/100f);
		
		int newWidthMeasure = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
		int newHeightMeasure = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthMeasure, newHeightMeasure);
	}

	/**
	 * No clamping here; values outside 0 to 100 are used as given.
	 */
	public void setWidthPercent(int widthPercent) {
		this.widthPercent = widthPercent;
		requestLayout();
	}
}
