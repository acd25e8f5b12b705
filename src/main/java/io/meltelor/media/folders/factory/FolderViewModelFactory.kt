/*
 * Creates FolderViewModel for ViewModelProvider, passing the application, repository and argument
 * bundle through unchanged.
 */
package io.meltelor.media.folders.factory

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvania.core.BaseApplication
import io.meltelor.media.storage.MediaRepository
import io.meltelor.media.folders.FolderViewModel

class FolderViewModelFactory(
    private val application: BaseApplication,
    private val storageManager: MediaRepository,
    private val arguments: Bundle
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class is rejected with IllegalArgumentException; the unchecked cast relies on
        // this assignability test.
        return if (modelClass.isAssignableFrom(FolderViewModel::class.java)) {
            FolderViewModel(application, storageManager, arguments) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
