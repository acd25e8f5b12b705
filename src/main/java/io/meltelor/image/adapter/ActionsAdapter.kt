/*
 * Shows a fixed strip of five tool groups: filters, light, color, detailing and effects. Each
 * item's icon and title come from its adapter position, and its width is computed when the holder
 * is created. Taps publish the position on positionChanges without changing selection; the
 * highlight moves only when a caller passes the position to setSelectedAction.
 */
package io.meltelor.image.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.meltelor.image.DimenRes
import io.meltelor.image.DrawableRes
import io.meltelor.image.StringRes
import io.meltelor.image.binding.TabItemBinding
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class ActionsAdapter : RecyclerView.Adapter<ActionsAdapter.TabViewHolder>() {

    /**
     * A PublishSubject delivers a tap only to observers subscribed at that moment.
     */
    private val positionSubject = PublishSubject.create<Int>()
    val positionChanges: Observable<Int>
        get() = positionSubject

    var isTitlesHidden: Boolean = false
        private set

    /**
     * -1 matches no adapter position, so nothing is highlighted until setSelectedAction is called.
     */
    private var selectedPosition: Int = -1

    private val positions: MutableList<Int> = ArrayList()

    private lateinit var context: Context

    /**
     * Set by onCreateViewHolder just before it builds the holder, whose init reads it.
     */
    private var itemWidth = 0

    /**
     * The count is fixed and must stay in step with the positions 0 to 4 handled in bind.
     */
    override fun getItemCount(): Int = 5

    fun setTitlesHidden(hidden: Boolean) {
        isTitlesHidden = hidden
        notifyDataSetChanged()
    }

    fun getSelectedPosition() = selectedPosition

    fun setSelectedAction(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        // Rebinding both the old and new positions clears the old highlight and sets the new one.
        notifyItemChanged(previousPosition)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        context = parent.context
        // Items share the screen width, but never get narrower than the minimum dimension.
        itemWidth = (parent
                .context
                .resources
                .displayMetrics
                .widthPixels
                .toFloat() / itemCount)
                .toInt()

        // For example, a 1080 px wide screen gives 1080 / 5 = 216 px per item; if the minimum
        // dimension resolves to 240 px, every item gets 240 px instead.
        if (parent.context.resources.getDimension(DimenRes.ActionGroupMinWidth) > itemWidth) {
            itemWidth = parent.context.resources.getDimension(DimenRes.ActionGroupMinWidth).toInt()
        }
        return TabViewHolder(TabItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.bind()
    }

    inner class TabViewHolder(private val binding: TabItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.layoutParams.width = itemWidth
        }

        private fun onItemClicked(view: View) {
            positionSubject.onNext(adapterPosition)
        }

        fun bind() {
            when (adapterPosition) {
                0 -> {
                    binding.ivIcon.setImageResource(DrawableRes.Filters)
                    binding.tvTitle.setText(StringRes.Filters)
                }

                1 -> {
                    binding.ivIcon.setImageResource(DrawableRes.LightTools)
                    binding.tvTitle.setText(StringRes.LightTools)
                }

                2 -> {
                    binding.ivIcon.setImageResource(DrawableRes.ColorTools)
                    binding.tvTitle.setText(StringRes.ColorTools)
                }

                3 -> {
                    binding.ivIcon.setImageResource(DrawableRes.DetailsTools)
                    binding.tvTitle.setText(StringRes.DetailingTools)
                }

                4 -> {
                    binding.ivIcon.setImageResource(DrawableRes.EffectsTools)
                    binding.tvTitle.setText(StringRes.EffectsTools)
                }

            }

            // Runs on every bind, so the full rebind in setTitlesHidden shows or hides every
            // title.
            binding.tvTitle.visibility = if (isTitlesHidden) View.GONE else View.VISIBLE

            itemView.isSelected = adapterPosition == getSelectedPosition()
            // Set on every bind; the new listener replaces the one from the holder's previous
            // bind.
            binding.root.setOnClickListener { onItemClicked(it) }
        }
    }

}
