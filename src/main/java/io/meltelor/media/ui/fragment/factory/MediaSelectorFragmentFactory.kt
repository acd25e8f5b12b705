/*
 * Builds the media selector fragment when asked for its class name and returns null for any other
 * class name. The fragment gets a lambda that creates a FolderViewModelFactory from the
 * application, the repository and a bundle.
 */
package io.meltelor.media.ui.fragment.factory

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syvania.core.BaseApplication
import com.syvania.core.ui.fragment.factory.FragmentCreator
import io.meltelor.media.folders.factory.FolderViewModelFactory
import io.meltelor.media.storage.MediaRepository
import io.meltelor.media.ui.fragment.MediaSelectorFragment

class MediaSelectorFragmentFactory(
    private val application: BaseApplication,
    private val storageManager: MediaRepository
) : FragmentCreator {
    override fun create(classLoader: ClassLoader, className: String): Fragment? {
        if (className != MediaSelectorFragment::class.java.name) return null

        return MediaSelectorFragment {
            // A null bundle is replaced by an empty one, so the view model factory always receives
            // a bundle.
            FolderViewModelFactory(application, storageManager, it ?: Bundle())
        }
    }
}
