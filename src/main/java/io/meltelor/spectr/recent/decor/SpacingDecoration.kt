/*
 * Gives each grid item side and bottom spacing, and doubles the top gap only above adapter
 * positions 0 and 10.
 */
package io.meltelor.spectr.recent.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // For example, a spacing of 8 gives 8 on each side and 16 below.
        outRect.bottom = spacing * 2
        outRect.left = spacing
        outRect.right = spacing
        // Other positions, including NO_POSITION (-1) for a view being removed, keep the zero top
        // that RecyclerView sets before calling.
        when (position) {
            0 -> {
                outRect.top = spacing * 2
            }
            10 -> {
                outRect.top = spacing * 2
            }
        }
    }
}
