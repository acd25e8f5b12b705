package io.meltelor.spectr.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Layout whose height always follows its measured width.
 */
class SquareConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // width spec is used for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Passes the style arguments straight to ConstraintLayout; there is no two-argument
     * constructor for XML inflation.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
}
