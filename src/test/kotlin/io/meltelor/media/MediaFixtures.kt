package io.meltelor.media

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import app.ads.AdConfig
import app.ads.AdManager
import app.startOn
import com.syvania.core.BaseApplication
import com.syvania.core.identity.InstanceIdProvider
import io.meltelor.media.storage.MediaRepository
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/**
 * The app as SpectrApplication sets the media part up. Robolectric keeps static fields from test
 * to test: each app starts as in a new process, after the Initializer provider has run.
 */
class MediaTestApp : BaseApplication() {
    override fun onCreate() {
        // RxJavaPlugins' setters throw once lockdown is set, and that static flag outlives the
        // previous test. It is cleared before super.onCreate so this app's setup can install its
        // handlers again.
        RxJavaPlugins::class.java.getDeclaredField("lockdown").apply { isAccessible = true }.setBoolean(null, false)
        // Created before super.onCreate, so the instance id exists before onAppInit runs.
        InstanceIdProvider.getInstance(this)
        super.onCreate()
    }

    override fun onAppInit() {
        startOn(this)
        AdManager.initialize(this, AdConfig().setConsentPublisherId("pub-test").setBannerUnitId("unit/1")
            .setInterstitialUnitId("unit/2").setRewardedUnitId("unit/3"))
        MediaRepository.init(this, "Spectr")
        MediaSelector.init(this)
    }
}

/** The media store of a device that no longer lets the app read it. */
class DeniedMediaStore : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        throw SecurityException("Permission Denial: reading $uri")
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/**
 * Pictures and videos on the device's storage, listed in the media store.
 */
object MediaFixtures {
    fun store() {
        // Registers FakeMediaStore under the media store's authority. deny() later replaces it
        // under the same authority.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }

    /** From now on the media store refuses every query. */
    fun deny() {
        Robolectric.setupContentProvider(DeniedMediaStore::class.java, MediaStore.AUTHORITY)
    }

    fun bitmap(width: Int, height: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** A JPEG picture in DCIM/[folder], added at [added] seconds. */
    fun picture(context: Context, folder: String, added: Long, width: Int = 60, height: Int = 40): File =
        add(context, folder, "IMG_$added.jpg", added, FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg") { file ->
            file.outputStream().use { bitmap(width, height, 0xFF2E7D32.toInt()).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

    /** A video in DCIM/[folder] whose first frame is a [width] x [height] picture. */
    fun video(context: Context, folder: String, added: Long, width: Int = 32, height: Int = 18): File =
        add(context, folder, "VID_$added.mp4", added, FileColumns.MEDIA_TYPE_VIDEO, "video/mp4") { file ->
            file.writeBytes(ByteArray(64))
            // For this path the shadow retriever returns this bitmap as the frame at time 1, so a
            // thumbnail grabbed from it is [width] x [height].
            ShadowMediaMetadataRetriever.addFrame(file.path, 1, bitmap(width, height, 0xFF1565C0.toInt()))
        }

    private fun add(context: Context, folder: String, name: String, added: Long, type: Int, mime: String, write: (File) -> Unit): File {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/$folder/$name")
        // The directories must exist before write opens an output stream in them.
        file.parentFile!!.mkdirs()
        write(file)
        // The row refers to the file by its DATA path, so the file is written before the row is
        // inserted.
        context.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put(FileColumns.DATA, file.path)
            put(FileColumns.DATE_ADDED, added)
            put(FileColumns.MEDIA_TYPE, type)
            put(FileColumns.MIME_TYPE, mime)
            // "IMG_3.jpg" gets the title "IMG_3".
            put(FileColumns.TITLE, name.substringBefore('.'))
        })
        return file
    }

    /** The width and height of a picture file. */
    fun size(path: String) = File(path).inputStream().use { BitmapFactory.decodeStream(it) }.let { it.width to it.height }

    /**
     * Matches a whole message, not part of one.
     */
    fun logged(tag: String, message: String) = ShadowLog.getLogsForTag(tag).any { it.msg == message }

    /** Errors that no subscriber took, which RxJava handed to the app's global handler (recorded as non-fatal). */
    fun unhandled() = ShadowLog.getLogsForTag("Crashlytics").mapNotNull { it.throwable }.filterIsInstance<OnErrorNotImplementedException>()

    /**
     * Runs only main-looper tasks that are already due. Delayed ones stay queued.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [actual] gives [expected] (work on other threads runs meanwhile). */
    fun <T> awaitEquals(expected: T, actual: () -> T) {
        // Up to 300 rounds of 50 ms looper time plus 10 ms of real sleep: about 15 s of looper
        // time and at least 3 s of real time.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A throw from [actual] counts as "not yet equal".
            if (runCatching(actual).getOrNull() == expected) return
            Thread.sleep(10)
        }
        // The last try is outside runCatching, so its exception or mismatch fails the test.
        assertEquals(expected, actual())
    }
}
