package io.meltelor.image

import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.syvania.core.utils.BiArgLazy
import e.b.m0.c_2
import e.b.m0.d_2
import io.meltelor.image.model.Filter
import io.meltelor.image.repository.FilterRepository
import io.meltelor.image.ui.fragment.ImageEditorFragment

class AppActions(application: Application, filters: List<Filter>) {
    private var resultSubject: c_2<String>? = null
    private val closeSubject: d_2<Unit> = d_2.s0()

    init {
        // The repository is initialised on construction, before any editor is opened.
        FilterRepository.initialize(application, filters)
    }

    val closeEvents: e.b.q<Unit> get() = closeSubject

    fun signalClose() {
        closeSubject.onNext(Unit)
    }

    /**
     * activity must be an AppCompatActivity, or the casts throw ClassCastException.
     */
    fun openEditor(
        activity: FragmentActivity,
        src: String,
        dst: String,
        confirmation: Boolean,
        saveToGallery: Boolean,
        onlyFilters: Boolean,
        showBannerAd: Boolean,
    ): e.b.l<String> {
        // Editor options travel to the fragment as Bundle arguments.
        val bundle = Bundle().apply {
            putString("src_file", src)
            putString("dst_file", dst)
            putBoolean("save_confirmation", confirmation)
            putBoolean("save_to_gallery", saveToGallery)
            putBoolean("only_filters", onlyFilters)
            putBoolean("banner_enabled", showBannerAd)
        }

        ImageEditorFragment.show(activity, bundle)

        (activity as AppCompatActivity).supportActionBar?.hide()

        // Each call replaces resultSubject, so an earlier caller gets no further results. The
        // action bar comes back on completion, on each result and on error.
        return c_2.w<String>().apply { resultSubject = this }
            .e { activity.showActionBarOnComplete() }
            .g { activity.showActionBarOnNext(it) }
            .f { activity.showActionBarOnError(it) }
    }

    private fun FragmentActivity.showActionBarOnComplete() {
        (this as AppCompatActivity).supportActionBar?.show()
    }

    private fun FragmentActivity.showActionBarOnNext(it: String) {
        (this as AppCompatActivity).supportActionBar?.show()
    }

    private fun FragmentActivity.showActionBarOnError(it: Throwable) {
        (this as AppCompatActivity).supportActionBar?.show()
    }

    fun completeResult() {
        // No-op when no editor has been opened.
        resultSubject?.onComplete()
    }

    fun emitResult(resultFilename: String) {
        // No-op when no editor has been opened.
        resultSubject?.a(resultFilename)
    }

    /**
     * The companion builds AppActions from an Application and a filter list.
     */
    companion object : BiArgLazy<AppActions, Application, List<Filter>>(::AppActions)
}
