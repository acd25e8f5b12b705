/*
 * Sets up the filter repository on construction, then opens the image editor fragment and hands
 * back a Maybe that finishes when the editor reports an outcome. openEditor packs its arguments
 * into a Bundle, adds the fragment, hides the action bar and stores a fresh MaybeSubject.
 * emitResult or completeResult later ends that stored subject, and each outcome shows the action
 * bar again. signalClose pushes onto a separate stream that closeEvents exposes. The companion is
 * a BiArgLazy built on the constructor and checks preset ids against the loaded filters.
 */
package io.meltelor.image

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.syvania.core.utils.BiArgLazy
import io.meltelor.image.model.Filter
import io.meltelor.image.repository.FilterRepository
import io.meltelor.image.ui.fragment.ImageEditorFragment
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.MaybeSubject
import io.reactivex.subjects.PublishSubject

class AppActions(application: Application, filters: List<Filter>) {
    /**
     * Holds only the subject from the latest openEditor call, so a result always goes to the
     * editor opened most recently.
     */
    private var resultSubject: MaybeSubject<String>? = null
    /**
     * A PublishSubject delivers a close event only to subscribers present when signalClose runs.
     */
    private val closeSubject: PublishSubject<Unit> = PublishSubject.create()

    init {
        FilterRepository.initialize(application, filters)
    }

    val closeEvents: Observable<Unit> get() = closeSubject

    fun signalClose() {
        closeSubject.onNext(Unit)
    }

    fun openEditor(
        activity: FragmentActivity,
        src: String,
        dst: String,
        confirmation: Boolean,
        saveToGallery: Boolean,
        onlyFilters: Boolean,
        showBannerAd: Boolean,
    ): Maybe<String> {
        val bundle = Bundle().apply {
            putString("src_file", src)
            putString("dst_file", dst)
            putBoolean("save_confirmation", confirmation)
            putBoolean("save_to_gallery", saveToGallery)
            putBoolean("only_filters", onlyFilters)
            putBoolean("banner_enabled", showBannerAd)
        }

        ImageEditorFragment.addFragment(activity, bundle)

        (activity as AppCompatActivity).supportActionBar?.hide()

        // The doOn callbacks belong to the returned chain, not to the stored subject. The caller
        // must subscribe for the action bar to come back.
        return MaybeSubject.create<String>().apply { resultSubject = this }
            .doOnComplete { activity.showActionBarOnComplete() }
            .doOnSuccess { activity.showActionBarOnNext(it) }
            .doOnError { activity.showActionBarOnError(it) }
    }

    private fun FragmentActivity.showActionBarOnComplete() {
        (this as AppCompatActivity).supportActionBar?.show()
    }

    private fun FragmentActivity.showActionBarOnNext(result: String) {
        (this as AppCompatActivity).supportActionBar?.show()
    }

    private fun FragmentActivity.showActionBarOnError(error: Throwable) {
        (this as AppCompatActivity).supportActionBar?.show()
    }

    fun completeResult() {
        // A MaybeSubject takes just one terminal event, so any call after onSuccess or onComplete
        // has no effect. The call is also skipped if no editor was ever opened.
        resultSubject?.onComplete()
    }

    fun emitResult(resultFilename: String) {
        resultSubject?.onSuccess(resultFilename)
    }

    companion object : BiArgLazy<AppActions, Application, List<Filter>>(::AppActions) {
        /**
         * The editor's presets are its bundled filters, all in place once the repository is set
         * up: an id of one of them completes, any other id fails.
         */
        fun installPreset(context: Context, id: String): Completable = FilterRepository.instance()
            .loadFilters()
            .flatMapCompletable { filters ->
                if (filters.any { it.id.toString() == id.trim() }) Completable.complete()
                else Completable.error(NoSuchElementException("No preset $id"))
            }
    }
}
