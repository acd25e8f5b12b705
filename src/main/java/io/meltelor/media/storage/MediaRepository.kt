/*
 * Stores JPEG bitmaps and imported media in app-private folders, and in a gallery folder under the
 * first external media dir. It also lists recent images and videos from the MediaStore. Folder
 * paths are worked out once in the constructor. isInAppDirs and prepareMediaFile use them to
 * decide whether a file must be copied in: images and other types get a copy under a new name
 * based on the current time, while videos keep their path and get a thumbnail frame.
 * prepareMediaFile and getLastMedia subscribe on the RxJava io scheduler; the other Maybe methods
 * run on whichever thread subscribes.
 */
package io.meltelor.media.storage

import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.syvania.core.utils.BiArgLazy
import com.syvania.core.utils.saveJpeg
import com.syvania.core.utils.timestampFileName
import app.cache.bitmap.BitmapSource
import app.cache.bitmap.BitmapProvider
import app.cache.bitmap.DefaultSizeStrategy
import io.meltelor.media.Analytics
import io.meltelor.media.model.MediaFile
import io.meltelor.media.thumbnail.ThumbnailLoader
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * galleryFolderName is used only to build the external gallery path; every other path comes from
 * the Application's files and cache dirs.
 */
class MediaRepository(private val application: Application, galleryFolderName: String) {
    private val filesPath = application.filesDir.toString()
    private val cachePath = application.cacheDir.toString()
    private val photosDir = "$filesPath/Photos"
    private val thumbsDir = "$filesPath/Thumbnails"
    /**
     * externalMediaDirs can be empty, and then this field holds an empty string instead of a
     * gallery path.
     */
    private val externalDir = application.externalMediaDirs.let { dirs -> if (dirs.isEmpty()) "" else "${dirs[0]}/$galleryFolderName" }
    private var dispatcher: BitmapSource = BitmapProvider(DefaultSizeStrategy())

    fun getThumbnailsDir() = thumbsDir

    /**
     * Returns the uri unchanged in every case; the media-scanner broadcast that asks the system to
     * index the file is sent only when both the context and the uri are non-null.
     */
    private fun scanFile(ctx: Context?, uri: Uri?): Uri? {
        if (ctx == null)
            return uri
        if (uri == null)
            return uri
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = uri
        }
        ctx.sendBroadcast(scanFileIntent)

        return uri
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to the given path and emits its file uri; only an
     * IOException reaches onError. Only the immediate parent folder is created, with mkdir rather
     * than mkdirs.
     */
    fun saveToFile(bitmap: Bitmap, dstFilename: String): Maybe<Uri> = Maybe.create { emitter ->
        val dstFile: File
        try {
            dstFile = File(dstFilename)
            dstFile.parentFile?.mkdir()

            FileOutputStream(dstFile).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            Uri.fromFile(dstFile)?.let { emitter.onSuccess(it) } ?: emitter.onComplete()
        } catch (e: IOException) {
            emitter.onError(e)
        }
        emitter.onComplete()
    }

    /**
     * Same JPEG write as saveToFile, but the target comes from createGalleryFile, so the name is
     * the current time in milliseconds plus .jpg inside the external gallery folder.
     */
    private fun saveBitmapToGallery(bitmap: Bitmap): Maybe<Uri> {

        return Maybe.create<Uri> { emitter ->
            val dstFile: File
            try {
                dstFile = createGalleryFile()
                FileOutputStream(dstFile).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
                Uri.fromFile(dstFile)?.let { emitter.onSuccess(it) } ?: emitter.onComplete()
            } catch (e: IOException) {
                emitter.onError(e)
            }
            emitter.onComplete()
        }
    }

    /**
     * Maps the frame from ThumbnailLoader to the path of a new JPEG in the thumbnails dir. It
     * emits an empty string when that dir can neither be created nor found.
     */
    fun extractVideoFrame(videoUri: String): Maybe<String> =
            ThumbnailLoader
                    .loadThumbnail(videoUri)
                    .map { bitmap ->
                        File(getThumbnailsDir())
                                .apply { mkdirs() }
                                .takeIf { it.exists() }
                                ?.let {
                                    File(getThumbnailsDir(), timestampFileName())
                                            .apply {
                                                saveJpeg(bitmap, this, 90)
                                            }.path
                                } ?: ""
                    }

    /**
     * Returns false for an empty source name and for any Throwable while copying, after printing
     * its stack trace, so callers only see a Boolean.
     */
    fun copyFile(srcFilename: String, dstFile: File): Boolean {
        if (srcFilename.isEmpty()) {
            return false
        }
        return try {
            // copyStream closes both streams itself; use also closes the source when the destination
            // can't be opened. A missing source throws from FileInputStream, caught below as false.
            FileInputStream(srcFilename).use { copyStream(it, FileOutputStream(dstFile)) }
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Brings a MediaFile into app storage on the io scheduler, changing the same instance it was
     * given. A path that already starts with the files or cache dir is emitted untouched. For
     * example, a gallery image outside both dirs is copied to Photos under a new time-based name,
     * and dataPath is then pointed at the copy.
     */
    @Suppress("CheckResult")
    fun prepareMediaFile(mediaFile: MediaFile): Single<MediaFile> =
            Single.create<MediaFile> { emitter ->
                if (isInAppDirs(mediaFile.dataPath)) {
                    emitter.onSuccess(mediaFile)
                } else when (mediaFile.mediaType) {
                    "video" -> {
                        // The inner Maybe is subscribed without disposal; an error from it is
                        // passed on to this emitter.
                        extractVideoFrame(mediaFile.dataPath)
                                .doOnSuccess {
                                    // thumbFile is set only when a frame was produced; it can also
                                    // be an empty string when the thumbnails dir was unavailable.
                                    mediaFile.thumbFile = it
                                    emitter.onSuccess(mediaFile)
                                }
                                .doOnComplete {
                                    // An empty Maybe still succeeds, leaving the video without a
                                    // thumbnail.
                                    emitter.onSuccess(mediaFile)
                                }
                                .subscribe({}, emitter::onError)
                    }
                    "image" -> {
                        // createMediaFile sends images to the Photos dir, or to the fixed cache
                        // temp file when that dir can't be made.
                        val internalFile = createMediaFile(mediaFile.mediaType)
                        // A failed copy ends the Single with an error, so dataPath only ever
                        // points at a copied file.
                        if (!copyFile(mediaFile.dataPath, internalFile)) throw IOException("Can't copy ${mediaFile.dataPath}")
                        mediaFile.dataPath = internalFile.path
                        emitter.onSuccess(mediaFile)
                    }
                    else -> {
                        // Types other than image and video also end up in Photos through
                        // createMediaFile's else branch.
                        val internalFile = createMediaFile(mediaFile.mediaType)
                        if (!copyFile(mediaFile.dataPath, internalFile)) throw IOException("Can't copy ${mediaFile.dataPath}")
                        mediaFile.dataPath = internalFile.path
                        emitter.onSuccess(mediaFile)
                    }
                }
            }.subscribeOn(Schedulers.io())


    /**
     * Copies with one channel transferTo call covering the source's whole size from position 0.
     * The IOException is rethrown so copyFile can report false, and finally closes both streams
     * either way.
     */
    private fun copyStream(srcStream: FileInputStream, dstStream: FileOutputStream) {
        try {
            val inChannel = srcStream.channel
            val outChannel = dstStream.channel
            inChannel.transferTo(0, inChannel.size(), outChannel)
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            srcStream.closeQuietly()
            dstStream.closeQuietly()
        }
    }

    /**
     * Only the path is built here; the folder is created if missing, but the file itself appears
     * when a stream opens it.
     */
    fun createGalleryFile(): File {
        return File(externalDir)
                .apply { mkdirs() }
                .let { File(it, generateFileName()) }
    }

    /**
     * Picks the folder by type: "video" goes to the cache dir, and everything else goes to Photos.
     * For example, at currentTimeMillis 1234 a video gets cachePath/1234.jpg, so the .jpg
     * extension does not depend on the type.
     */
    fun createMediaFile(mediaType: String): File {
        val fileName = generateFileName()
        val dirPath = when (mediaType) {
            "image" -> photosDir
            "video" -> cachePath
            else -> photosDir
        }
        // Falls back to a fixed temp file in the cache dir when the target dir can't be created
        return (File(dirPath)
                .apply { mkdirs() }
                .takeIf { it.exists() }
                ?.let {
                    File(dirPath, fileName)
                } ?: File(cachePath, "temp.jpg"))
                .also { Analytics.EventTracker.log("Create internal $it") }
    }

    /**
     * Shortcut that always targets the image folder.
     */
    fun createImageFile(): File = createMediaFile("image")

    /**
     * The scanner broadcast runs only after a successful write, so an error or empty result sends
     * none.
     */
    fun saveToGallery(ctx: Context, bitmap: Bitmap): Maybe<Uri> =
            saveBitmapToGallery(bitmap)
                    .doOnSuccess { scanFile(ctx, it) }

    /**
     * Locale.ENGLISH keeps the millisecond digits in ASCII whatever the device locale, so names
     * stay comparable across locales.
     */
    fun generateFileName(): String = String.format(Locale.ENGLISH, "%d.jpg", System.currentTimeMillis())

    /**
     * The log line runs at call time on the caller's thread, while the MediaStore query waits for
     * subscription and runs on io.
     */
    fun getLastMedia(imagesOnly: Boolean): Single<List<MediaFile>> {
        Analytics.EventTracker.log("Sync last media")
        return Single.fromCallable {
            queryMedia(imagesOnly)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Swallows only IOException from close; other exceptions still propagate.
     */
    private fun Closeable.closeQuietly() {
        try {
            this.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * Returns newest-first MediaFiles from the external Files collection, or an empty list when
     * there is no content resolver.
     */
    private fun queryMedia(imagesOnly: Boolean): List<MediaFile> {
        if (application.contentResolver == null) return arrayListOf()
        val projection = arrayOf(MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE)

        // When imagesOnly is false, rows of both image and video type match; otherwise only image
        // rows match.
        val selection = if (!imagesOnly) {
            "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR " +
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
        } else {
            "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
        }

        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"

        application.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                null,
                sortOrder)?.use { cursor ->
            return mutableListOf<MediaFile>().also { mediaFiles ->
                val count = cursor
                        .count
                // Visits each cursor position in order, so the list keeps the DATE_ADDED DESC
                // order.
                repeat(count) { i ->
                    cursor.moveToPosition(i)
                    // A row whose columns fail to read is logged and skipped, so one bad row
                    // doesn't drop the whole result.
                    runCatching {
                        val idColIndex: Int = cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                        val pathColIndex: Int = cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                        val dateColIndex: Int = cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                        val mediaTypeIndex: Int = cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
                        val mimeTypeIndex: Int = cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                        val titleIndex: Int = cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)

                        val mediaTypeInt = cursor.getInt(mediaTypeIndex)
                        // Any media type other than video maps to "image", which also decides the
                        // content URI chosen below.
                        val mediaType = when (mediaTypeInt) {
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> "image"
                            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> "video"
                            else -> "image"
                        }
                        // The uri joins the row id to the Images or Video external collection,
                        // matching the mapped type.
                        MediaFile(
                                id = cursor.getLong(idColIndex),
                                dataPath = cursor.getString(pathColIndex),
                                dateAdded = cursor.getLong(dateColIndex),
                                mediaType = mediaType,
                                mimeType = cursor.getString(mimeTypeIndex),
                                title = cursor.getString(titleIndex),
                                uri = ContentUris.withAppendedId(
                                        if (mediaType == "image")
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                        else
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        cursor.getLong(idColIndex)
                                )
                        )
                    }.onSuccess {
                        // Only rows that were read fully are added.
                        mediaFiles += it
                    }.onFailure {
                        Analytics.EventTracker.logError("Error on get data from cursor", it)
                    }
                }
            }
        }
        // Reached only when query returned a null cursor, because a non-null cursor returns from
        // inside use.
        return emptyList()
    }

    // True when the file already lives in the app's private files or cache dir
    fun isInAppDirs(filename: String) =
            filename.isNotEmpty() && (filename.startsWith(filesPath) || filename.startsWith(cachePath))

    /**
     * The companion is built from the BiArgLazy type with the MediaRepository constructor
     * reference, whose two arguments match the Application and gallery folder name.
     */
    companion object : BiArgLazy<MediaRepository, Application, String>(::MediaRepository)
}
