/*
 * Stand-in for the device's external storage folders:
 * the app's media folders on external storage (Robolectric's ContextImpl gives none).
 */
package io.meltelor.media

import android.os.Environment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.io.File

@Implements(className = "android.app.ContextImpl")
class ShadowMediaDirs : ShadowContextImpl() {
    /**
     * Unlike Android, one fixed folder, not created here.
     */
    @Implementation
    fun getExternalMediaDirs(): Array<File> = arrayOf(File(Environment.getExternalStorageDirectory(), "Android/media/io.meltelor.spectr"))
}
