package io.meltelor.image

import android.content.Context
import e.b.m0.d_2
import io.meltelor.image.gpu.adjust.Adjuster
import io.meltelor.image.adjust.BrightnessAdjustment
import io.meltelor.image.adjust.ContrastAdjustment
import io.meltelor.image.adjust.ExposureAdjustment
import io.meltelor.image.adjust.HueAdjustment
import io.meltelor.image.adjust.LutAdjuster
import io.meltelor.image.adjust.SaturationAdjustment
import io.meltelor.image.adjust.SharpnessAdjustment
import io.meltelor.image.adjust.TintAdjustment
import io.meltelor.image.adjust.WhiteBalanceAdjustment
import io.meltelor.image.filter.GpuLutFilter
import io.meltelor.image.filter.SaturationFilter
import io.meltelor.image.model.Filter
import io.meltelor.image.model.FilterItem
import io.meltelor.image.model.toFilterItem
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.f.a
import jp.co.cyberagent.android.gpuimage.f.b_2
import jp.co.cyberagent.android.gpuimage.f.e_2
import jp.co.cyberagent.android.gpuimage.f.g_2
import jp.co.cyberagent.android.gpuimage.f.h_2
import jp.co.cyberagent.android.gpuimage.f.j
import jp.co.cyberagent.android.gpuimage.f.k

class ImageEditorEngine(private val context: Context) {
    private var gpuImageView: GPUImageView? = null
    private var currentAdjuster: Adjuster<*>? = null
    private val adjusterSubject = d_2.s0<Adjuster<*>>()
    /**
     * mutableMapOf keeps insertion order, so filters run in the order their types were first
     * added.
     */
    val adjusters = mutableMapOf<String, FilterItem<*>>()
    var currentFilter: Filter? = null
        private set

    private val brightnessFilter = b_2(0.0f)
    private val contrastFilter = a(0.0f)
    private val saturationFilter = SaturationFilter()
    private val shadowsFilter = e_2()
    private val temperatureFilter = k()
    private val vibranceFilter = j()
    private val saturationGpuFilter = g_2()
    private val detailsFilter = h_2()

    /**
     * Each type has one FilterItem with one filter instance, so a reselected type keeps its
     * earlier setting.
     */
    private val adjusterFactories = mapOf(
        "EXPOSURE" to FilterItem(
            "EXPOSURE", 0, false,
            filter = brightnessFilter,
            adjuster = BrightnessAdjustment(brightnessFilter)
        ),
        "CONTRAST" to FilterItem(
            "CONTRAST", 0, false,
            filter = contrastFilter,
            adjuster = ContrastAdjustment(contrastFilter)
        ),
        "HIGHLIGHTS" to FilterItem(
            "HIGHLIGHTS", 0, false,
            filter = saturationFilter,
            adjuster = SaturationAdjustment(saturationFilter)
        ),
        "SHADOWS" to FilterItem(
            "SHADOWS", 0, false,
            filter = shadowsFilter,
            adjuster = SharpnessAdjustment(shadowsFilter)
        ),
        "TEMPERATURE" to FilterItem(
            "TEMPERATURE", 0, false,
            filter = temperatureFilter,
            adjuster = WhiteBalanceAdjustment(temperatureFilter)
        ),
        "VIBRANCE" to FilterItem(
            "VIBRANCE", 0, false,
            filter = vibranceFilter,
            adjuster = ExposureAdjustment(vibranceFilter)
        ),
        "SATURATION" to FilterItem(
            "SATURATION", 0, false,
            filter = saturationGpuFilter,
            adjuster = HueAdjustment(saturationGpuFilter)
        ),
        "DETAILS" to FilterItem(
            "DETAILS", 0, false,
            filter = detailsFilter,
            adjuster = TintAdjustment(detailsFilter)
        )
    )

    private var gpuFilter = jp.co.cyberagent.android.gpuimage.f.d_2()

    private val adjusterChanges: e.b.q<Adjuster<*>>
        get() = adjusterSubject

    init {
        adjusterChanges.u(this::setCurrentAdjuster).h0()
    }

    private fun setCurrentAdjuster(adjuster: Adjuster<*>?) {
        currentAdjuster = adjuster
    }

    /**
     * Does nothing to the image settings until some adjuster has been emitted.
     */
    fun adjustCurrent(value: Int) {
        currentAdjuster?.apply(value)
        gpuImageView?.b()
    }

    fun selectAdjuster(type: String) {
        if (!adjusters.containsKey(type)) {
            // getValue throws NoSuchElementException for a type that has no factory entry.
            adjusters[type] = adjusterFactories.getValue(type)
        }
        adjusters[type]?.adjuster?.let {
            adjusterSubject.onNext(it)
        }
        // Rebuilt every time, even when the type was already present.
        rebuildFilterChain()
    }

    fun setGpuImageView(view: GPUImageView?) {
        gpuImageView = view
        // Passing null detaches the view; the chain is kept and given to the next view set.
        gpuImageView?.setFilter(gpuFilter)
        gpuImageView?.b()
    }

    fun applyFilter(filter: Filter) {
        // currentFilter changes only in applyLutFilter, the callback given for the load result.
        GpuLutFilter.load(context, filter)
            .q { applyLutFilter(filter, it) }
            .I()
    }

    private fun applyLutFilter(filter: Filter, lutFilter: GpuLutFilter) {
        currentFilter = filter
        val adjuster = LutAdjuster(lutFilter)
        // Reusing the "FILTER" key replaces the previous LUT but keeps its place in the chain.
        adjusters["FILTER"] = filter.toFilterItem(lutFilter, adjuster)
        adjusterSubject.onNext(adjuster)
        rebuildFilterChain()
    }

    private fun rebuildFilterChain() {
        val filters = adjusters.values.map { it.filter }
        // A new group replaces the old one; the field is kept so a later view gets the current
        // chain.
        gpuFilter = jp.co.cyberagent.android.gpuimage.f.d_2(filters)
        gpuImageView?.setFilter(gpuFilter)
    }
}
