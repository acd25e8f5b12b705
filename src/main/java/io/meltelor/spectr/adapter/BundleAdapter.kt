/*
 * Shows a paged list of Bundle rows, with the trailing load-more footer from LoadMoreListAdapter,
 * and publishes tapped bundles through clicks. onCreateViewHolder inflates the footer or a bundle
 * row by view type and stores the parent's context, which bind then uses for Glide and string
 * lookups, so a row can be bound only after some holder has been created. onBindViewHolder binds
 * Item rows only; the footer gets no bind. The unlocked flag is read at bind time, and setUnlocked
 * issues no notify, so a change shows only on rows bound afterwards.
 */
package io.meltelor.spectr.adapter

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.core.extensions.dpToPx
import com.syvania.core.extensions.layoutInflater
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.model.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class BundleAdapter : LoadMoreListAdapter<BundleAdapter.BundleViewHolder, Bundle>() {
    /**
     * When false, unpaid bundles without a cover get the free badge in bind.
     */
    private var unlocked: Boolean = false

    /**
     * Set from the parent in each onCreateViewHolder; reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Subscribers receive only clicks made after they subscribe; clicks hands out the same subject
     * typed as Observable, which has no onNext.
     */
    private val clickSubject = PublishSubject.create<Bundle>()

    val clicks: Observable<Bundle>
        get() = clickSubject

    /**
     * Gives null for negative positions and for any position at or past items.size, which includes
     * the footer: with 5 items and the footer on, position 5 gives null.
     */
    fun getBundle(position: Int): Bundle? {
        return if (position < 0) null
        else if (position < items.size) items.get(position)
        else null
    }

    fun isUnlocked(): Boolean {
        return unlocked
    }

    fun setUnlocked(unlocked: Boolean) {
        this.unlocked = unlocked
    }

    override fun onBindViewHolder(holder: BundleViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            Item -> {
                // A position with no bundle is left unbound.
                val recentBundle = getBundle(position) ?: return
                SpectrLog.debug("bindViewHolder on " + position)
                holder.bind(recentBundle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BundleViewHolder {
        context = parent.context
        val parentView = when (viewType) {
            LoadMore -> parent.layoutInflater.inflate(R.layout.view_load_more, parent, false)
            else -> parent.layoutInflater.inflate(R.layout.view_bundle, parent, false)
        }
        return BundleViewHolder(parentView)
    }

    inner class BundleViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        View.OnClickListener {

        init {
            // Marks each holder non-recyclable, so RecyclerView does not put it in its pool for
            // reuse at another position.
            setIsRecyclable(false)
        }

        fun bind(bundle: Bundle) {
            // Cover bundles only switch layouts and load the cover; badge, preset thumbnails and
            // title are not touched in this branch.
            if (bundle.hasCover) {
                containerView.findViewById<View>(ViewIds.layoutV2).visibility = View.VISIBLE
                containerView.findViewById<View>(ViewIds.layoutV1).visibility = View.GONE
                Glide.with(context)
                    .load(Uri.parse(bundle.cover))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(containerView.findViewById<ImageView>(ViewIds.ivCover))
            } else {
                containerView.findViewById<View>(ViewIds.layoutV1).visibility = View.VISIBLE
                containerView.findViewById<View>(ViewIds.layoutV2).visibility = View.GONE
                // The free text shows only when locked and the bundle is unpaid; otherwise the
                // badge gets empty text and zero padding.
                if (!unlocked && !bundle.isPaid) {
                    containerView.findViewById<TextView>(ViewIds.tvBadge).text =
                        context.getText(R.string.free)
                    val paddingHorizontal = dpToPx(context, 8)
                    containerView.findViewById<TextView>(ViewIds.tvBadge).setPadding(
                        paddingHorizontal,
                        0,
                        dpToPx(context, 8),
                        0
                    )
                } else {
                    containerView.findViewById<TextView>(ViewIds.tvBadge).text = ""
                    containerView.findViewById<TextView>(ViewIds.tvBadge).setPadding(0, 0, 0, 0)
                }
                // Only the first four presets get a thumbnail; index 4 and above map to null, so
                // run is skipped. With two presets, slots 3 and 4 keep whatever they already
                // showed.
                bundle.presets.forEachIndexed { index, presetMeta ->
                    when (index) {
                        0 -> containerView.findViewById<ImageView>(ViewIds.ivPreset1)
                        1 -> containerView.findViewById<ImageView>(ViewIds.ivPreset2)
                        2 -> containerView.findViewById<ImageView>(ViewIds.ivPreset3)
                        3 -> containerView.findViewById<ImageView>(ViewIds.ivPreset4)
                        else -> null
                    }?.run {
                        Glide.with(this@BundleAdapter.context)
                            .load(Uri.parse(presetMeta.picAfter))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(this)
                    }
                }
                containerView.findViewById<TextView>(ViewIds.tvTitle).text = bundle.name
                containerView.findViewById<View>(ViewIds.tvSubTitle).visibility = View.GONE
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Emits the bundle at the holder's current adapter position rather than the one it was
            // bound with.
            clickSubject.onNext(items[adapterPosition])
        }
    }
}
