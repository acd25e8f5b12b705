/*
 * Lists recently used bundles, each shown by its first preset's after image, its name and a
 * day-rounded relative date, with the shared load-more footer from LoadMoreListAdapter.
 * onCreateViewHolder picks the footer or row layout by view type and stores the context that bind
 * later uses for Glide. Setting unlocked redraws every row when the value changes, so the badge
 * tracks the lock state at once. Row taps are published on clicks.
 */
package io.meltelor.spectr.adapter

import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.core.extensions.layoutInflater
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RecentPresetAdapter : LoadMoreListAdapter<RecentPresetAdapter.RecentPresetViewHolder, Bundle>() {
    var unlocked: Boolean = false
        set(value) {
            // Comparing before assigning skips the full refresh when the same value is set again.
            val needUpdate = field != value
            field = value
            if (needUpdate)
                notifyDataSetChanged()
        }

    private lateinit var context: Context

    private val clickSubject = PublishSubject.create<Bundle>()

    val clicks: Observable<Bundle>
        get() = clickSubject

    /**
     * Negative positions and positions at or past items.size, such as the footer at index size,
     * give null.
     */
    fun getBundle(position: Int): Bundle? {
        return if (position < 0) null
        else if (position < items.size) items.get(position)
        else null
    }

    override fun onBindViewHolder(holder: RecentPresetViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            Item -> {
                // A position with no bundle is left unbound.
                val recentBundle = getBundle(position) ?: return
                holder.bind(recentBundle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentPresetViewHolder {
        context = parent.context
        val parentView = when (viewType) {
            LoadMore -> parent.layoutInflater.inflate(R.layout.view_load_more, parent, false)
            else -> parent.layoutInflater.inflate(R.layout.view_recent_preset, parent, false)
        }
        return RecentPresetViewHolder(parentView)
    }

    inner class RecentPresetViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        View.OnClickListener {
        fun bind(recent: Bundle) {
            with(recent.presets) {
                // bind requires at least one preset: get(0) on an empty list throws
                // IndexOutOfBoundsException.
                val firstPreset = get(0)
                Glide.with(context)
                    .load(Uri.parse(firstPreset.picAfter))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(containerView.findViewById<ImageView>(ViewIds.ivPreview))
                containerView.findViewById<TextView>(ViewIds.tvTitle).text = recent.name
                // Rounded to whole days against the current time, so a bundle dated two days back
                // reads as two days ago in the device's language.
                containerView.findViewById<TextView>(ViewIds.tvSubTitle).text =
                    DateUtils.getRelativeTimeSpanString(
                        recent.date.timeInMillis,
                        System.currentTimeMillis(),
                        DateUtils.DAY_IN_MILLIS
                    )
                // The badge shows only while locked.
                containerView.findViewById<View>(ViewIds.tvBadge).visibility =
                    if (unlocked) View.GONE
                    else View.VISIBLE
                // The holder itself is the listener, so each click goes through onClick's position
                // lookup.
                itemView.setOnClickListener(this@RecentPresetViewHolder)
            }
        }

        override fun onClick(v: View) {
            // Uses the live adapter position so the click maps to the row's current bundle; a row
            // being removed or replaced has none and reports nothing.
            getBundle(adapterPosition)?.let(clickSubject::onNext)
        }
    }
}
