package io.meltelor.media

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.syvania.core.BaseApplication
import com.syvania.core.ui.fragment.factory.FragmentCreator
import io.meltelor.media.model.ImportModificationParams
import io.meltelor.media.model.ImportResult
import io.meltelor.media.storage.MediaRepository
import io.meltelor.media.ui.fragment.ImportPreviewFragment
import io.meltelor.media.ui.fragment.MediaSelectorFragment
import io.meltelor.media.ui.fragment.factory.MediaSelectorFragmentFactory
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

/**
 * Shows the media picker and hands back the chosen files: empty when the picker is closed. With
 * [select]'s source set, the files go through the import preview (crop, single or multiple post)
 * before they are handed back.
 */
class MediaSelector(private val application: BaseApplication) {

    /**
     * multiSelection off puts the picker in single-item mode; maxItems is passed as given.
     */
    fun select(
        activity: FragmentActivity,
        photos: Boolean,
        source: Boolean,
        multiSelection: Boolean,
        maxItems: Int
    ): Maybe<ImportResult> {
        // Built through creator, so init must have run first, or the lateinit access throws
        // UninitializedPropertyAccessException.
        val picker = creator.create(application.classLoader, MediaSelectorFragment::class.java.name) as MediaSelectorFragment
        picker.arguments = Bundle().apply {
            putBoolean("arg_only_images", photos)
            putBoolean("arg_single_item", !multiSelection)
            putInt("arg_max_items", maxItems)
        }
        picker.show(activity.supportFragmentManager, MediaSelectorFragment::class.java.simpleName)
        // Without source, the picker's result is returned as it is. With source, a result goes
        // through the preview, and an empty Maybe stays empty.
        return if (source) picker.getMaybe().flatMapSingleElement { preview(activity, it) } else picker.getMaybe()
    }

    private fun preview(activity: FragmentActivity, result: ImportResult): Single<ImportResult> {
        // Each picture is cropped into a file of its own in the app's cache
        val params = result.mediaFiles.mapTo(ArrayList()) {
            // Set on the file object itself, so result's files carry the path too. Files with the
            // same id get the same cache file name.
            it.internalStoragePath = File(application.cacheDir, "crop_${it.id}.jpg").path
            ImportModificationParams(it)
        }
        // params is built as an ArrayList because putParcelableArrayList takes only that type.
        val args = Bundle().apply { putParcelableArrayList("extra_modification_options", params) }
        return ImportPreviewFragment.show(activity, args).observable
    }

    companion object {
        /**
         * Builds MediaSelectorFragment, which has no empty constructor; the activities that show
         * the picker list it among their fragment creators so that a restored picker is rebuilt.
         */
        lateinit var creator: FragmentCreator
            private set

        /**
         * Must run before select, which reads creator.
         */
        fun init(application: BaseApplication) {
            creator = MediaSelectorFragmentFactory(application, MediaRepository.instance)
        }
    }
}
