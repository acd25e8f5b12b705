/*
 * Keeps an ordered set of GPU adjustment filters plus an optional LUT filter, and renders them as
 * one filter group on an attached GPUImageView. Choosing an adjuster by name copies its entry from
 * the fixed table into adjusters. It also pushes the entry's Adjuster onto a subject whose
 * subscriber makes it current, and later adjustCurrent values go to it and request a redraw. Every
 * change to adjusters rebuilds the group from the map's values in insertion order and sets it on
 * the view. Applying a Filter loads a LUT filter, stores it under FILTER and makes its adjuster
 * current the same way.
 */
package io.meltelor.image

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.meltelor.image.gpu.adjust.Adjuster
import io.meltelor.image.adjust.ExposureAdjustment
import io.meltelor.image.adjust.ContrastAdjustment
import io.meltelor.image.adjust.VibranceAdjustment
import io.meltelor.image.adjust.SaturationAdjustment
import io.meltelor.image.adjust.LutAdjuster
import io.meltelor.image.adjust.HighlightsAdjustment
import io.meltelor.image.adjust.ShadowsAdjustment
import io.meltelor.image.adjust.SharpnessAdjustment
import io.meltelor.image.adjust.WhiteBalanceAdjustment
import io.meltelor.image.filter.GpuLutFilter
import io.meltelor.image.filter.HighlightsFilter
import io.meltelor.image.model.Filter
import io.meltelor.image.model.FilterItem
import io.meltelor.image.model.toFilterItem
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

class ImageEditorEngine(private val context: Context) {
    private var gpuImageView: GPUImageView? = null
    /**
     * Assigned only through the subscriber of adjusterSubject, never directly by the public
     * methods.
     */
    private var currentAdjuster: Adjuster<*>? = null
    private val adjusterSubject = PublishSubject.create<Adjuster<*>>()
    /**
     * Insertion order becomes the filter order in the group. A type selected again keeps its first
     * position, and each new LUT replaces FILTER at the place it first took.
     */
    val adjusters = mutableMapOf<String, FilterItem<*>>()
    var currentFilter: Filter? = null
        private set

    /**
     * These filter objects live as long as the engine, so each one keeps its settings across chain
     * rebuilds.
     */
    private val exposureFilter = GPUImageExposureFilter(0.0f)
    private val contrastFilter = GPUImageContrastFilter(0.0f)
    private val highlightsFilter = HighlightsFilter()
    private val shadowsFilter = GPUImageHighlightShadowFilter()
    private val temperatureFilter = GPUImageWhiteBalanceFilter()
    private val vibranceFilter = GPUImageVibranceFilter()
    private val saturationFilter = GPUImageSaturationFilter()
    private val detailsFilter = GPUImageSharpenFilter()

    /**
     * Its keys are the only names selectAdjuster accepts.
     */
    private val availableAdjusters = mapOf(
        "EXPOSURE" to FilterItem(
            "EXPOSURE", 0, false,
            filter = exposureFilter,
            adjuster = ExposureAdjustment(exposureFilter)
        ),
        "CONTRAST" to FilterItem(
            "CONTRAST", 0, false,
            filter = contrastFilter,
            adjuster = ContrastAdjustment(contrastFilter)
        ),
        "HIGHLIGHTS" to FilterItem(
            "HIGHLIGHTS", 0, false,
            filter = highlightsFilter,
            adjuster = HighlightsAdjustment(highlightsFilter)
        ),
        "SHADOWS" to FilterItem(
            "SHADOWS", 0, false,
            filter = shadowsFilter,
            adjuster = ShadowsAdjustment(shadowsFilter)
        ),
        "TEMPERATURE" to FilterItem(
            "TEMPERATURE", 0, false,
            filter = temperatureFilter,
            adjuster = WhiteBalanceAdjustment(temperatureFilter)
        ),
        "VIBRANCE" to FilterItem(
            "VIBRANCE", 0, false,
            filter = vibranceFilter,
            adjuster = VibranceAdjustment(vibranceFilter)
        ),
        "SATURATION" to FilterItem(
            "SATURATION", 0, false,
            filter = saturationFilter,
            adjuster = SaturationAdjustment(saturationFilter)
        ),
        "DETAILS" to FilterItem(
            "DETAILS", 0, false,
            filter = detailsFilter,
            adjuster = SharpnessAdjustment(detailsFilter)
        )
    )

    /**
     * Replaced on each rebuild rather than changed, and setGpuImageView attaches whichever group
     * is current.
     */
    private var gpuFilter = GPUImageFilterGroup()

    private val adjusterChanges: Observable<Adjuster<*>>
        get() = adjusterSubject

    init {
        // This single subscription makes each onNext update currentAdjuster at once, on the
        // calling thread, since a PublishSubject delivers synchronously.
        adjusterChanges.doOnNext(this::setCurrentAdjuster).subscribe()
    }

    private fun setCurrentAdjuster(adjuster: Adjuster<*>?) {
        currentAdjuster = adjuster
    }

    fun adjustCurrent(value: Int) {
        // With no adjuster chosen yet, only the redraw request happens.
        currentAdjuster?.apply(value)
        gpuImageView?.requestRender()
    }

    fun selectAdjuster(type: String) {
        if (!adjusters.containsKey(type)) {
            // getValue throws NoSuchElementException for a type that has no entry there.
            adjusters[type] = availableAdjusters.getValue(type)
        }
        // Choosing a type again reuses its stored entry, so the value set earlier stays in its
        // filter.
        adjusters[type]?.adjuster?.let {
            adjusterSubject.onNext(it)
        }
        rebuildFilterChain()
    }

    fun setGpuImageView(view: GPUImageView?) {
        gpuImageView = view
        // Gives the view the current group at once, and later rebuilds replace it through
        // rebuildFilterChain.
        gpuImageView?.setFilter(gpuFilter)
        gpuImageView?.requestRender()
    }

    fun applyFilter(filter: Filter) {
        // Nothing in the engine changes until the load succeeds; the result is applied in
        // doOnSuccess.
        GpuLutFilter.load(context, filter)
            .doOnSuccess { applyLutFilter(filter, it) }
            .subscribe()
    }

    private fun applyLutFilter(filter: Filter, lutFilter: GpuLutFilter) {
        currentFilter = filter
        val adjuster = LutAdjuster(lutFilter)
        // Only one LUT is ever in the chain, because every applied filter is stored under the same
        // key.
        adjusters["FILTER"] = filter.toFilterItem(lutFilter, adjuster)
        adjusterSubject.onNext(adjuster)
        rebuildFilterChain()
    }

    private fun rebuildFilterChain() {
        val filters = adjusters.values.map { it.filter }
        // Builds a new group from the current filters instead of editing the old one.
        gpuFilter = GPUImageFilterGroup(filters)
        gpuImageView?.setFilter(gpuFilter)
    }
}
