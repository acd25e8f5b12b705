/*
 * Lets the user pick one photo and opens it in the editor. pickMedia asks for storage permissions
 * and opens the media selector on the main thread. It then prepares the first chosen file through
 * the media repository on the IO scheduler. Back on the main thread it calls openEditor, which
 * hides the host activity's bottom bar before launching the editor.
 */
package io.meltelor.spectr.bundle

import android.Manifest
import android.os.Build
import io.meltelor.image.AppActions
import io.meltelor.media.MediaSelector
import io.meltelor.media.model.MediaFile
import io.meltelor.media.storage.MediaRepository
import io.meltelor.spectr.SpectrApplication
import io.meltelor.spectr.ui.activity.MainActivity
import io.meltelor.spectr.ui.fragment.EditorHomeFragment

class EditorHomePresenter : BasePresenter<EditorHomeFragment>() {
    private val mediaRepository = MediaRepository.instance

    /**
     * Does nothing once the fragment is gone or has no activity; the cast expects the host to be
     * MainActivity.
     */
    private fun openEditor(file: MediaFile) {
        val fragment = view ?: return
        val activity = fragment.activity
        if (activity != null) {
            (activity as MainActivity).setBottomBarVisible(false)
            AppActions.instance.openEditor(activity, file.dataPath, file.dataPath, true, true, true, false).subscribe()
        }
    }

    fun pickMedia() {
        val fragment = view ?: return
        // From API level R on, only read access is requested; older versions also ask for write
        // access.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fragment.ensurePermissions(*permissions)
                // The permission result is not checked; the picker opens either way
                .filter { true }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap { granted ->
                    MediaSelector(SpectrApplication.instance)
                            .select(fragment.requireActivity(),
                                    photos = true,
                                    source = false,
                                    multiSelection = true,
                                    maxItems = 1)
                }
                .filter { mediaFiles -> mediaFiles.isNotEmpty }
                .map { it.mediaFiles[0] }
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapSingle { mediaFile -> mediaRepository.prepareMediaFile(mediaFile) }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess { mediaFile -> openEditor(mediaFile) }
                .subscribe({}, {})
    }
}
