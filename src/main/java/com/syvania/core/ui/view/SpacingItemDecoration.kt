/*
 * Adds spacing before the first item and after the last item of a RecyclerView, along its
 * orientation, and leaves every item in between with no offset. reverse swaps which edge gets the
 * spacing, for layouts whose first item sits at the right or bottom.
 */
package com.syvania.core.ui.view

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    @Px
    private val startSpacing: Int,
    @Px
    private val endSpacing: Int = startSpacing,
    @RecyclerView.Orientation private val orientation: Int = RecyclerView.VERTICAL,
    private val reverse: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager!!

        // Views without an adapter position report NO_POSITION and keep the zero offsets set by
        // super.
        val listPosition = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        val count = layoutManager.itemCount

        if (listPosition != RecyclerView.NO_POSITION) {
            if (count == 0) return

            // Middle positions return here with zero offsets; with count 5, only positions 0 and 4
            // continue.
            if (listPosition > 0 && listPosition < count - 1) return

            if (orientation == RecyclerView.HORIZONTAL) {
                // when takes the first matching branch, so with a single item, position 0 gets
                // only startSpacing.
                when (listPosition) {
                    0 -> {
                        if (!reverse) {
                            outRect.left = startSpacing
                        } else {
                            outRect.right = startSpacing
                        }
                    }
                    count - 1 -> {
                        if (!reverse) {
                            outRect.right = endSpacing
                        } else {
                            outRect.left = endSpacing
                        }
                    }
                }
            } else {
                // Example, not reversed with count 5: position 0 gets top = startSpacing and
                // position 4 gets bottom = endSpacing; reversed, these move to bottom and top.
                when (listPosition) {
                    0 -> {
                        if (!reverse) {
                            outRect.top = startSpacing
                        } else {
                            outRect.bottom = startSpacing
                        }
                    }
                    count - 1 -> {
                        if (!reverse) {
                            outRect.bottom = endSpacing
                        } else {
                            outRect.top = endSpacing
                        }
                    }
                }
            }
        }
    }
}
