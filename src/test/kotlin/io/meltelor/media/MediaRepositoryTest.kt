/*
 * Checks MediaRepository against fixture files that MediaFixtures.store places before each test,
 * under a Robolectric application whose media folders come from ShadowMediaDirs. Each test first
 * finds a fixture through getLastMedia, so an entry must be listed by the repository before
 * prepareMediaFile is tried on it. A picture should come back as a byte-identical copy under the
 * app's Photos folder, and a video as its own path with a thumbnail under Thumbnails. A failed
 * read should surface as an error of the returned stream, and a file already in the app's folders
 * should come back as the same object.
 */
package io.meltelor.media

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import io.meltelor.media.model.MediaFile
import io.meltelor.media.storage.MediaRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = MediaTestApp::class, shadows = [ShadowMediaDirs::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<MediaTestApp>()
    /**
     * "Spectr" names the folder under the first external media directory that saveToGallery writes
     * into, as the assertion on the gallery file's parent checks.
     */
    private val repository = MediaRepository(app, "Spectr")

    @Before
    fun setUp() = MediaFixtures.store()

    /**
     * Picks the listed entry whose dataPath equals the fixture's path; single throws when no entry
     * or more than one entry has that path, so a fixture missing from the listing fails the test
     * here.
     */
    private fun listed(file: File) = repository.getLastMedia(false).blockingGet().single { it.dataPath == file.path }

    @Test
    fun prepareMediaFileCopiesAPictureAndGrabsAFrameOfAVideo() {
        val picture = MediaFixtures.picture(app, "Camera", 1)
        // The thumbnail is later expected at 32 x 18, the two sizes passed here.
        val video = MediaFixtures.video(app, "Movies", 2, 32, 18)

        val copy = repository.prepareMediaFile(listed(picture)).blockingGet()
        assertTrue(copy.dataPath.startsWith("${app.filesDir}/Photos/"))
        assertArrayEquals(picture.readBytes(), File(copy.dataPath).readBytes())

        val clip = repository.prepareMediaFile(listed(video)).blockingGet()
        assertEquals(video.path, clip.dataPath)
        assertTrue(clip.thumbFile.startsWith("${app.filesDir}/Thumbnails/"))
        assertEquals(32 to 18, MediaFixtures.size(clip.thumbFile))
    }

    @Test
    fun prepareMediaFileFailsWhenTheFileCannotBeReadAndKeepsFilesOfTheApp() {
        // A copy onto a full disk fails.
        assertFalse(repository.copyFile(MediaFixtures.picture(app, "Camera", 4).path, File("/dev/full")))

        val picture = listed(MediaFixtures.picture(app, "Camera", 1))
        // Deleting the file after it was listed leaves an entry whose path no longer opens, so
        // preparing it must end in an IOException.
        File(picture.dataPath).delete()
        repository.prepareMediaFile(picture).test().await().assertError(IOException::class.java)

        val video = listed(MediaFixtures.video(app, "Movies", 2))
        // The shadow retriever throws the registered exception for this data source, so grabbing a
        // frame fails and the error reaches the subscriber unchanged.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.dataPath), IllegalArgumentException("broken"))
        repository.prepareMediaFile(video).test().await().assertError(IllegalArgumentException::class.java)

        // A file that already lies under filesDir/Photos must be handed back as the very same
        // instance, without a copy.
        val own = MediaFile(id = 3, dataPath = "${app.filesDir}/Photos/own.jpg", dateAdded = 3, mediaType = "image",
            mimeType = "image/jpeg", title = "own", uri = Uri.EMPTY)
        assertSame(own, repository.prepareMediaFile(own).blockingGet())
    }

    @Test
    fun savesABitmapToTheGalleryAndToAFile() {
        // A 24 x 12 bitmap: both the gallery file and the target file must decode back to exactly
        // 24 x 12.
        val bitmap = MediaFixtures.bitmap(24, 12, 0xFFC62828.toInt())

        val inGallery = repository.saveToGallery(app, bitmap).blockingGet()
        assertEquals(File(app.externalMediaDirs[0], "Spectr").path, File(inGallery.path!!).parent)
        assertEquals(24 to 12, MediaFixtures.size(inGallery.path!!))

        val target = File(app.filesDir, "edits/out.jpg")
        assertEquals(Uri.fromFile(target), repository.saveToFile(bitmap, target.path).blockingGet())
        assertEquals(24 to 12, MediaFixtures.size(target.path))
    }
}
