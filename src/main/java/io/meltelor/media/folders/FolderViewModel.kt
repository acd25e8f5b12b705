/*
 * Loads the device's recent media, groups it by parent folder name and sends either a folder
 * overview or one folder's files to observers through one stream. syncMedia fetches and caches the
 * list, and loadFolder filters that same cached list. Each load sets the shared state to Granted
 * on subscribe, then to Idle or Failed when it ends. allFolders records which kind of list was
 * emitted last.
 */
package io.meltelor.media.folders

import android.os.Bundle
import com.syvania.core.AppStateSource
import com.syvania.core.permission.PermissionState
import com.syvania.core.utils.MultiValueMap
import com.syvania.core.viewmodel.StateViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.meltelor.media.Analytics
import io.meltelor.media.model.MediaFile
import io.meltelor.media.model.MediaFolder
import io.meltelor.media.model.MediaItem
import io.meltelor.media.storage.MediaRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.File

class FolderViewModel(appState: AppStateSource, private val storageManager: MediaRepository, args: Bundle) : StateViewModel<AppStateSource>(appState) {

    /**
     * Emits only to current subscribers; a list sent before getFolders is subscribed is not
     * replayed.
     */
    private val folders = PublishSubject.create<List<MediaItem>>()

    /**
     * True while the list shows all folders, false when it shows the media of a single folder. Default true.
     */
    var allFolders = true
        private set
    private var disposable: Disposable? = null
    private var onlyImages: Boolean = false

    /**
     * Cached, so later subscribers reuse one result without querying the repository again; nothing
     * runs until loadFolder or syncMedia subscribes.
     */
    private var mediaSource: Single<List<MediaFile>>

    init {
        onlyImages = args.getBoolean("arg_only_images")
        mediaSource = storageManager.getLastMedia(onlyImages)
            .doOnError { it.printStackTrace() }
            .cache()
    }

    fun getFolders(): Observable<List<MediaItem>> {
        return folders
    }

    fun loadFolder(folderName: String) {
        if (disposable?.isDisposed == false) return // skip while a sync is running

        // Filters the list from the latest syncMedia, or the one from init if no sync ran; this
        // subscription is not kept in disposable, so it never blocks a sync.
        mediaSource
            .toObservable()
            .flatMapIterable { it }
            .filter { folderName == getFolderName(it) }
            .toList()
            .doOnSuccess { onFolderFilterLoaded(folderName, it) }
            .doOnError { onFolderError(folderName, it) }
            .doOnSubscribe { onFolderLoadingStarted(folderName) }
            .subscribe({}, {})
    }

    fun syncMedia() {
        if (disposable?.isDisposed == false) return // skip duplicate

        // Replaced before subscribing so later loadFolder calls filter this fresh result.
        mediaSource = storageManager.getLastMedia(onlyImages)
            .doOnError { it.printStackTrace() }
            .doOnSuccess { logSyncComplete(it) }
            .cache()
        disposable = mediaSource
            .map(this::groupByFolder)
            .map(this::buildFolderItems)
            .doOnSuccess(this::onFoldersLoaded)
            .doOnError(this::onSyncError)
            .doOnSubscribe(this::onLoadingStarted)
            .subscribe({}, {})
    }

    private fun getFolderName(file: MediaFile): String =
        try {
            // "/sdcard/DCIM/Camera/a.jpg" gives "Camera"; a path with no parent throws here and
            // falls back to "root", which loadFolder can also match.
            File(file.dataPath).parentFile.name
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().log(file.dataPath)
            FirebaseCrashlytics.getInstance().recordException(e)
            "root"
        }

    private fun groupByFolder(mediaFiles: List<MediaFile>): MultiValueMap<String, MediaFile> {
        val multiMap = MultiValueMap<String, MediaFile>()
        for (file in mediaFiles) {
            val folderName = getFolderName(file)
            multiMap.addValue(folderName, file)
        }
        return multiMap
    }

    /**
     * Each folder header carries the full file count and is followed by at most its first 6 files:
     * 10 files add a header of size 10 plus 6 files, 3 files add a header plus 3.
     */
    private fun buildFolderItems(multiMap: MultiValueMap<String, MediaFile>): ArrayList<MediaItem> {
        val items = ArrayList<MediaItem>()
        for (key in multiMap.keys()) {
            val mediaItems = multiMap.getValues(key)
            val size = mediaItems?.size ?: 0

            // folder entry
            items.add(MediaFolder(key, size))

            // up to 6 preview items of the folder
            val limit = size.coerceAtMost(6)
            multiMap.getValues(key)
                ?.subList(0, limit)?.forEach { items.add(it) }
        }
        return items
    }

    /**
     * allFolders is set before emitting so observers reading it see the mode of the new list.
     */
    private fun onFoldersLoaded(data: ArrayList<MediaItem>) {
        allFolders = true
        folders.onNext(data)
        setState(PermissionState.Idle)
    }

    private fun onFolderFilterLoaded(folderName: String, data: List<MediaItem>) {
        allFolders = false
        folders.onNext(data)
        setState(PermissionState.Idle)
    }

    private fun onSyncError(e: Throwable) {
        setState(PermissionState.Failed(e.localizedMessage ?: ""))
    }

    private fun onFolderError(folderName: String, e: Throwable) {
        Analytics.logError("Error on load Folder ($folderName)", e)
        setState(PermissionState.Failed(e.localizedMessage ?: ""))
    }

    private fun onLoadingStarted(d: Disposable) {
        setState(PermissionState.Granted)
    }

    private fun onFolderLoadingStarted(folderName: String) {
        setState(PermissionState.Granted)
    }

    private fun logSyncComplete(list: List<MediaFile>) {
        Analytics.logInfo("Sync media complete: ${list.size}")
    }

    /**
     * Stops a running sync so it no longer changes state after the model is cleared.
     */
    override fun onCleared() {
        disposable?.dispose()
    }

}
