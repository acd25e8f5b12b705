/*
 * A square, centred text badge with white text that shows a one-based selection number over a
 * filled background, or no text over an empty background when the position is negative. Every
 * constructor applies the same style, so the badge looks the same however it is created.
 */
package io.meltelor.media.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import io.meltelor.media.R

class SelectionView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupStyle()
    }

    constructor(context: Context, attrs: AttributeSet?, defTheme: Int) : super(context, attrs, defTheme) {
        setupStyle()
    }

    constructor(context: Context) : super(context) {
        setupStyle()
    }

    /**
     * Converts density pixels to whole pixels by truncating, for example 6 at density 2.75 gives
     * 16.5, which becomes 16.
     */
    private fun toDp(value: Int) = (value * resources.displayMetrics.density).toInt()

    private fun setupStyle() {
        gravity = Gravity.CENTER
        // The text size is six density pixels converted to pixels, and passed as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, toDp(6).toFloat())
        background = ContextCompat.getDrawable(context, R.drawable.selection_background)
        setTextColor(Color.WHITE)
    }

    // The height spec is used for both dimensions, so the view stays square.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }

    /**
     * position is zero-based, so 0 shows "1". Any negative value, such as -1, clears the text and
     * switches to the empty background.
     */
    fun setSelection(position: Int) {
        if (position < 0) {
            text = ""
            setBackgroundResource(R.drawable.selection_empty_background)
        } else {
            text = "${position + 1}"
            setBackgroundResource(R.drawable.selection_background)
        }
    }
}
