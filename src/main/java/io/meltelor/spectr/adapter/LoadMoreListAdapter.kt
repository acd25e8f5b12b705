/*
 * Base adapter holding a mutable item list plus an optional footer row at index size, turned on by
 * showLoadMore and off by hideLoadMore or replaceItems. getItemCount adds one row for the footer
 * but reports zero for an empty list even while loadMore is set, and getItemViewType marks the
 * last row as LoadMore only while the footer is on.
 */
package io.meltelor.spectr.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class LoadMoreListAdapter<ViewHolder : RecyclerView.ViewHolder, Type>
    : RecyclerView.Adapter<ViewHolder>() {

    private val itemsList: MutableList<Type> = mutableListOf()

    protected var loadMore = false

    protected val items: MutableList<Type>
        get() = itemsList

    fun hideLoadMore() {
        if (loadMore) {
            loadMore = false
            // The footer sits at index size.
            notifyItemRemoved(itemsList.size)
        }
    }

    open fun replaceItems(items: List<Type>) {
        itemsList.clear()
        itemsList.addAll(items)
        // Replacing the list also clears the footer flag; the full notifyDataSetChanged covers the
        // footer's disappearance.
        loadMore = false
        notifyDataSetChanged()
    }

    open fun showLoadMore() {
        if (loadMore) return
        loadMore = true
        // The new footer row appears at index size.
        notifyItemInserted(itemsList.size)
    }

    override fun getItemCount(): Int {
        if (itemsList.isEmpty()) return 0
        return if (loadMore) itemsList.size + 1
        else itemsList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && loadMore) LoadMore
        else Item
    }

    companion object {
        // View types: the trailing load-more row and a regular item row
        const val LoadMore = 2
        const val Item = 1
    }
}
