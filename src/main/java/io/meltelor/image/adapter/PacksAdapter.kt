/*
 * Lists filter packs by name, with adapter positions mapping straight onto the pack list. A tap
 * first moves the selection, rebinding the old and new items, and then publishes the pack on
 * packClicks, so observers see selectedPosition already updated.
 */
package io.meltelor.image.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.meltelor.image.LayoutRes
import io.meltelor.image.binding.PackItemBinding
import io.meltelor.image.model.FilterPack
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class PacksAdapter : RecyclerView.Adapter<PacksAdapter.PackViewHolder>() {

    private lateinit var context: Context

    /**
     * Starts at 0, so the first pack is highlighted before any tap.
     */
    var selectedPosition: Int = 0
        private set

    private val clickSubject = PublishSubject.create<FilterPack>()
    val packClicks: Observable<FilterPack>
        get() = clickSubject

    private val packs: MutableList<FilterPack> = ArrayList()

    /**
     * Negative or too large positions give null instead of throwing.
     */
    fun getPack(position: Int): FilterPack? = if (position >= 0) {
        if (position < packs.size) packs[position] else null
    } else null

    fun setPacks(items: List<FilterPack>) {
        packs.clear()
        packs.addAll(items)

        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(previousPosition)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        context = parent.context
        return PackViewHolder(
                LayoutInflater.from(context)
                        .inflate(LayoutRes.FilterPackItem, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        // A position with no pack returns early and leaves the holder as it was.
        holder.bind(getPack(position) ?: return)
    }

    /**
     * Both branches give packs.size; an empty list gives 0.
     */
    override fun getItemCount(): Int = if (packs.isEmpty()) 0 else packs.size

    inner class PackViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * The binding is made once per holder from the inflated view and reused by every bind.
         */
        private val binding = PackItemBinding.bind(view)

        fun bind(pack: FilterPack) {
            itemView.isSelected = adapterPosition == selectedPosition
            binding.tvName.text = pack.name

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A holder not laid out since the list changed has no position; the tap is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            setSelectedPosition(adapterPosition)
            clickSubject.onNext(packs[adapterPosition])
        }
    }

}
