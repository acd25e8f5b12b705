/*
 * Lists filter thumbnails for the image being edited, with an empty spacer item at each end, so an
 * adapter position is the filter index plus one. setFilters replaces the data, and every bound
 * middle item asks the shared PreviewGenerator to draw the image through its filter. Taps publish
 * the tapped Filter on clicks; the selection marker moves only when a caller invokes
 * setSelectedPosition.
 */
package io.meltelor.image.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.meltelor.image.PreviewGenerator
import io.meltelor.image.Logger
import io.meltelor.image.binding.FilterItemBinding
import io.meltelor.image.model.Filter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class FiltersAdapter : RecyclerView.Adapter<FiltersAdapter.FilterViewHolder>() {

    /**
     * Null until setPreviewGenerator is called; while null, items bind without drawing a preview.
     */
    var previewGenerator: PreviewGenerator? = null
        private set

    private val clickSubject = PublishSubject.create<Filter>()
    val clicks: Observable<Filter>
        get() = clickSubject

    private val filters: MutableList<Filter> = ArrayList()

    /**
     * 1 is the first filter, just after the leading spacer.
     */
    var selectedPosition = 1
        private set

    private lateinit var context: Context

    // Position 0 is a leading spacer, so filters start at position 1.
    fun getFilter(position: Int): Filter? {
        // Position 1 gives filters[0]; position 0 and any position past the last filter give null.
        val i = position - 1
        return if (i >= 0) {
            if (i < filters.size) filters[i] else null
        } else null
    }

    /**
     * A filter not in the list gives -1 + 1 = 0, the leading spacer's position; a filter at index
     * 2 gives 3.
     */
    fun indexOfFilter(filter: Filter) = filters.indexOf(filter) + 1

    fun setPreviewGenerator(generator: PreviewGenerator?) {
        this.previewGenerator = generator

        // The full rebind makes every visible item request its preview from the new generator.
        notifyDataSetChanged()
    }

    fun setFilters(items: List<Filter>) {
        Logger.debug("Set filters preview adapter data")
        filters.clear()
        filters.addAll(items)

        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(previousPosition)
        notifyItemChanged(position)
    }

    // One spacer item before and one after the filters.
    override fun getItemCount(): Int = filters.size.let { count ->
        count + 2
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        context = parent.context
        return FilterViewHolder(FilterItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
        ))
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind()
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads are ignored, so partial updates still rebind the whole item and request a new
        // preview.
        holder.bind()
    }


    inner class FilterViewHolder(private val binding: FilterItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {


        fun bind() {
            // With three filters itemCount is 5, so positions 0 and 4 are the spacers and only
            // have their preview hidden.
            if (adapterPosition == 0 || adapterPosition == itemCount - 1) {
                binding.ivPreview.visibility = View.GONE
            } else {
                binding.ivPreview.visibility = View.VISIBLE
                val filter = getFilter(adapterPosition)

                Logger.debug("Prepare filter preview $adapterPosition")

                if (filter != null) {
                    previewGenerator?.generatePreview(filter, binding.ivPreview)
                } else {
                    // Without a filter the preview is the source image unfiltered.
                    previewGenerator?.showPreview(null, binding.ivPreview)
                }
                binding.tvName.text = filter?.name ?: ""

                val selected = selectedPosition == adapterPosition
                binding.ivSelection.isSelected = selected
                // The overlay appears only on the selected item, and a null filter counts as the
                // no-filter item.
                binding.ivOverlay.visibility = if (selected && !(filter?.isNoFilter ?: true)) 
                    View.VISIBLE else View.GONE 

                binding.ivPreview.setOnClickListener(this)
            }
        }

        override fun onClick(v: View) {
            Logger.debug("click on filter preview $adapterPosition")
            // A holder not laid out since the list changed has no position; the tap is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // Subtracting one undoes the spacer offset: position 3 publishes filters[2].
            clickSubject.onNext(filters[adapterPosition - 1])
        }
    }

}
