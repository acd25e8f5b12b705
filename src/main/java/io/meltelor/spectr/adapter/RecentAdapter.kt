/*
 * Feeds Bundle rows into a staggered grid, where the first eleven positions span the full width
 * and later rows take one of three card aspect ratios chosen by position. While locked is false
 * and at least ten bundles are present, an empty placeholder Bundle sits at index 10 so that
 * getItemViewType can show the section header there; replaceItems and the locked setter keep that
 * placeholder in step. Taps on item rows and on the header go through PresetViewHolder.onClick
 * into a subject exposed by clicks(), and the inherited loadMore flag turns the last slot into a
 * spinner.
 */
package io.meltelor.spectr.adapter

import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager.LayoutParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.core.extensions.layoutInflater
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer

class RecentAdapter : LoadMoreListAdapter<RecentAdapter.PresetViewHolder, Bundle>() {


    /**
     * Changing this rewrites the list: locking removes every empty bundle, and unlocking inserts a
     * new placeholder only when at least ten items are already present. Setting the same value
     * again does nothing.
     */
    var locked = false
        set(value) {
            val changed = field != value
            field = value
            if (changed) {
                // The placeholder at index 10 is there only while its header shows.
                if (value) items.removeAll { it.isEmpty() } else if (items.size >= 10) items.add(10, Bundle.empty())
                notifyDataSetChanged()
            }
        }

    /**
     * Set in onCreateViewHolder and read by bind for Glide; bind relies on a holder having been
     * created first, which RecyclerView does before any bind.
     */
    private lateinit var context: Context
    /**
     * Card height-to-width ratios in ConstraintLayout's "H,w:h" form; bind uses index 0 for
     * full-span rows and position % 3 for the rest.
     */
    private val dimensionRatios = listOf(
            "H,3:4",
            "H,3:3",
            "H,3:5"
    )
    /**
     * Header taps go through the same subject, so subscribers receive the empty placeholder bundle
     * for them.
     */
    private val clickSubject = PublishSubject.create<Bundle>()

    override fun replaceItems(items: List<Bundle>) {
        // Records the index of the old last item for the log; the rows may change as well as grow,
        // so the whole list is redrawn.
        val oldPosition = this.items.lastIndex
        this.items.clear()
        this.items.addAll(items)
        // Placeholder item at the section header position, while the header shows
        if (!locked && this.items.size >= 10) this.items.add(10, Bundle.empty())
        // A fresh list clears the spinner, so the last slot shows an item again.
        loadMore = false
        val newPosition = this.items.lastIndex
        // The middle figure is the change in last index, e.g. an old last index of 19 and 30 new
        // bundles plus the placeholder logs "19  - 11 / 31".
        SpectrLog.info("RECENT_NEW_ADAPTER ${oldPosition}  - ${newPosition - oldPosition} / ${this.items.size}")
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The load-more check runs first, so when loadMore is set the last slot shows the
        // spinner even if that slot is position 10.
        return if (position == itemCount - 1 && loadMore) {
            LOAD_MORE
        } else if (position == 10 && !locked) {
            HEADER
        } else {
            DEFAULT
        }
    }

    fun clicks(): Observable<Bundle> {
        return clickSubject
    }

    /**
     * Returns null for negative positions such as RecyclerView.NO_POSITION (-1) and for positions
     * past the end, so callers can pass a holder's adapterPosition directly.
     */
    fun getItem(position: Int): Bundle? {
        if(position < 0) {
            return null
        }
        return if (position < items.size) items[position] else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        context = parent.context
        @LayoutRes val layoutRes = when (viewType) {
            LOAD_MORE -> {
                R.layout.view_load_more
            }
            HEADER -> {
                R.layout.view_recent_section_header
            }
            else -> {
                R.layout.view_recent_new_preset
            }
        }
        val view = parent.layoutInflater.inflate(layoutRes, parent, false)
        return PresetViewHolder(view)
    }

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        when (getItemViewType(position)) {
            DEFAULT -> {
                // A missing item or the empty placeholder leaves the row unbound, with no image,
                // text or click listener set.
                val item = getItem(position)?:return
                if(item.isEmpty()) {
                    return
                }
                holder.bind(item)
                holder.itemView.setOnClickListener(holder)
            }
            LOAD_MORE -> {
                (holder.itemView.layoutParams as? LayoutParams)?.isFullSpan = true
            }
            HEADER -> {
                (holder.itemView.layoutParams as? LayoutParams)?.isFullSpan = true
                // The header is clickable and emits the placeholder bundle stored at position 10.
                holder.itemView.setOnClickListener(holder)
            }
        }
    }

    fun onLoadMore() {}

    inner class PresetViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), View.OnClickListener, LayoutContainer {

        fun bind(recent: Bundle) {
            // Span and ratio are adjusted only under a staggered grid; other layout params keep
            // their inflated size.
            if (itemView.layoutParams is LayoutParams) {
                val lp = itemView.layoutParams as LayoutParams
                if (adapterPosition <= 10) {
                    lp.isFullSpan = true
                    (containerView.findViewById<CardView>(ViewIds.cardPreview)
                            .layoutParams as ConstraintLayout.LayoutParams)
                            .dimensionRatio = dimensionRatios[0]
                } else {
                    // Example: position 11 gets ratio index 2 ("H,3:5") and position 12 gets index
                    // 0 ("H,3:4").
                    lp.isFullSpan = false
                    (containerView.findViewById<CardView>(ViewIds.cardPreview)
                            .layoutParams as ConstraintLayout.LayoutParams)
                            .dimensionRatio = dimensionRatios[adapterPosition % 3]
                }
            }
            // Assumes every non-empty bundle has at least one preset.
            val preset = recent.presets[0]
            Glide.with(context)
                    .load(Uri.parse(preset.picAfter))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(containerView.findViewById<ImageView>(ViewIds.ivPreview))
            containerView.findViewById<TextView>(ViewIds.tvName)
                    .text = recent.name
            // With DAY_IN_MILLIS as the minimum resolution, the date shows in whole days, such as
            // "Yesterday" or "3 days ago", rather than in hours.
            containerView.findViewById<TextView>(ViewIds.tvDate)
                    .text = DateUtils.getRelativeTimeSpanString(recent.date.timeInMillis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS)
            val tvBadge = containerView.findViewById<View>(ViewIds.tvBadge)
            // Unlocked, positions 0 to 9 show the badge and later ones the lock icon; locked, both
            // are hidden. Example: unlocked position 12 shows only the lock.
            tvBadge.visibility = if (!locked && adapterPosition <= 9) View.VISIBLE else View.GONE
            val ivLock = containerView.findViewById<View>(ViewIds.ivLock)
            ivLock.visibility = if (locked || adapterPosition <= 9) View.GONE else View.VISIBLE
        }

        override fun onClick(v: View) {
            // Emits the bundle at the holder's current adapter position, so a row that has moved
            // still reports its present item, and one being removed or replaced nothing.
            getItem(adapterPosition)?.let(clickSubject::onNext)
        }
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        private const val DEFAULT = 1
        private const val LOAD_MORE = 2
        private const val HEADER = 3
    }
}
