/*
 * Shows presets padded with an invisible spacer row at each end, so adapter position p shows
 * preset p - 1 and the count is size + 2, or 0 when empty. The context captured in
 * onCreateViewHolder is used by each bind. Each holder's bind loads the before and after images,
 * wires the select button to clicks, and feeds touch events into a debounced stream that hides the
 * after image while the row is held. Clicks is exposed as the PublishSubject itself.
 */
package io.meltelor.spectr.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.core.log.AppLogger
import com.syvania.core.ui.view.PercentLayout
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.PresetMeta
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PresetAdapter : RecyclerView.Adapter<PresetAdapter.PresetViewHolder>() {

    private val presets = mutableListOf<PresetMeta>()

    private lateinit var context: Context

    private val clickSubject = PublishSubject.create<PresetMeta>()

    init {
        // RecyclerView refuses to change stable-id mode once observers are registered, so it is
        // set here before the adapter can be attached; getItemId supplies the ids.
        setHasStableIds(true)
    }

    val clicks: PublishSubject<PresetMeta>
        get() = clickSubject

    /**
     * Takes an index into presets, not an adapter position; onBindViewHolder passes position - 1.
     */
    fun getPreset(position: Int): PresetMeta? {
        return if (position < 0) null
        else if (position < presets.size) presets.get(position)
        else null
    }

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        // Positions 0 and itemCount - 1 are spacers, kept invisible at 30% width; all others show
        // at 90%. With 3 presets itemCount is 5 and rows 1 to 3 show presets 0 to 2.
        if (position != 0 && position != itemCount - 1) {
            holder.itemView.visibility = View.VISIBLE
            (holder.itemView as PercentLayout).setWidthPercent(90)
            // An out-of-range shifted index leaves the row unbound.
            holder.bind(getPreset(position - 1) ?: return)
        } else {
            // Spacers are not bound, so images and listeners from an earlier bind on this holder
            // stay in place, just hidden.
            holder.itemView.visibility = View.INVISIBLE
            (holder.itemView as PercentLayout).setWidthPercent(30)
            holder.run {
                with(containerView) {
                    AppLogger.verbose(
                        "AdapterPreset",
                        "Side " + findViewById<ImageView>(ViewIds.ivAfter)
                    )
                }
            }

        }
    }

    override fun onBindViewHolder(
        holder: PresetViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The full bind in super binds the shifted preset once.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        context = parent.context
        return PresetViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_preset, parent, false)
        )
    }

    override fun getItemCount() =
        if (presets.isEmpty()) 0
        else presets.size + 2

    override fun getItemId(position: Int): Long {
        // Int preset ids widened to Long lie strictly between Long.MIN_VALUE and Long.MAX_VALUE,
        // so neither spacer can share an id with a preset.
        return if (position == 0) Long.MIN_VALUE
        else if (position == itemCount - 1) Long.MAX_VALUE
        else presets[position - 1].id.toLong()
    }

    fun setPresets(presets: List<PresetMeta>) {
        this.presets.clear()
        this.presets.addAll(presets)
        // Rebinds every row, both spacers included.
        notifyDataSetChanged()
    }

    inner class PresetViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {

        /**
         * Holds only the touch subscription of the latest bind on this holder.
         */
        private val disposables = CompositeDisposable()

        private val touchSubject = PublishSubject.create<Boolean>()

        fun bind(preset: PresetMeta) {
            AppLogger.verbose(
                "AdapterPreset",
                "$preset -> " + containerView.findViewById<View>(ViewIds.ivAfter)
            )
            with(containerView) {
                if (preset.picAfter.isNotEmpty())
                    Glide.with(this@PresetAdapter.context)
                        .load(preset.picAfter)
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(containerView.findViewById<ImageView>(ViewIds.ivAfter))
                if (preset.picBefore.isNotEmpty())
                    Glide.with(this@PresetAdapter.context)
                        .load(preset.picBefore)
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(containerView.findViewById<ImageView>(ViewIds.ivBefore))
                findViewById<TextView>(ViewIds.tvName).text = preset.name
                findViewById<TextView>(ViewIds.tvPosition).text =
                    "${adapterPosition}/${itemCount - 2}"
                findViewById<ImageView>(ViewIds.ivSelect).run {
                    setOnClickListener {
                        clickSubject.onNext(preset)
                    }
                }
            }
            // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener;
            // ACTION_UP and ACTION_CANCEL also restore the after image directly, without waiting
            // for the debounce.
            itemView.setOnTouchListener { v, event ->
                return@setOnTouchListener when (event.action) {
                    ACTION_DOWN -> {
                        touchSubject.onNext(true)
                        true
                    }
                    ACTION_UP, ACTION_CANCEL -> {
                        touchSubject.onNext(false)
                        containerView.findViewById<ImageView>(ViewIds.ivAfter).visibility = View.VISIBLE
                        true
                    }
                    else -> false
                }
            }
            // Hide the "after" image while the item is held down
            val disposable = touchSubject
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext {
                    // Only a state held for 200 ms arrives here: a tap shorter than that emits
                    // true then false inside one window, so only false gets through and the after
                    // image never hides.
                    if (it)
                        containerView.findViewById<ImageView>(ViewIds.ivAfter).visibility = View.INVISIBLE
                    else
                        containerView.findViewById<ImageView>(ViewIds.ivAfter).visibility = View.VISIBLE
                }
                .subscribe()
            // Each bind replaces the subscription of the holder's last bind.
            disposables.clear()
            disposables.add(disposable)
            // The first preset row shows the tap hint, then hides it after 2 seconds with a
            // delayed transition so the change animates.
            if (adapterPosition == 1) {
                containerView.findViewById<View>(ViewIds.tvTapHint).visibility = View.VISIBLE
                Completable
                    .timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .doOnComplete {
                        TransitionManager.beginDelayedTransition(itemView as ViewGroup)
                        containerView.findViewById<View>(ViewIds.tvTapHint).visibility = View.GONE
                    }
                    .subscribe()
            }
        }
    }
}
