/*
 * Shows media folders and files in a grid inside a dialog, lets the user pick files, and emits the
 * chosen files as an ImportResult. The view model's Rx folder stream feeds the adapter, and its
 * state LiveData shows or hides the footer loading panel. Adapter callbacks drive the flow:
 * tapping a group asks the view model to load that folder, and selection changes retitle the
 * header with animated transitions. Arguments read in onCreate (single-item mode and the selection
 * limit) must be set before onViewCreated calls initViews, which hands the limit to the adapter.
 */
package io.meltelor.media.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.ChangeBounds
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import com.syvania.core.extensions.setChangeAnimationsEnabled
import com.syvania.core.permission.PermissionState
import com.syvania.core.ui.fragment.MaybeDialogFragment
import com.syvania.core.utils.StringUtils
import com.syvania.core.utils.viewBinding
import io.meltelor.media.Analytics
import io.meltelor.media.R
import io.meltelor.media.binding.ListScreenBinding
import io.meltelor.media.model.ImportResult
import io.meltelor.media.model.MediaFile
import io.meltelor.media.model.MediaFolder
import io.meltelor.media.model.MediaItem
import io.meltelor.media.picker.adapter.MediaAdapter
import io.meltelor.media.folders.FolderViewModel
import io.meltelor.media.storage.MediaRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

/**
 * A dialog picker for selecting one or more media files.
 */
class MediaSelectorFragment(
    private val viewModelFactoryProducer: (Bundle?) -> ViewModelProvider.Factory
) : MaybeDialogFragment<ImportResult>(),
    MediaAdapter.OnGroupClickListener,
    MediaAdapter.OnSelectionChangeListener {

    private val binding by viewBinding(ListScreenBinding::bind)
    /**
     * The factory is built lazily from the fragment arguments the first time viewModel is read.
     */
    private val viewModel by viewModels<FolderViewModel> { viewModelFactoryProducer(arguments) }
    private val mediaRepository = MediaRepository.create()
    private val adapter = MediaAdapter()
    /**
     * Three columns; the spanSizeLookup set in initViews lets header rows fill all three.
     */
    private val layoutManager = GridLayoutManager(activity, 3)

    // Values read from the fragment arguments
    private var singleItem = false
    private var openedAt = 0L
    /**
     * Holds the last value passed to setLoading.
     */
    private var loading = false
    /**
     * Overwritten from "arg_max_items" in onCreate when arguments exist, then passed to the
     * adapter in initViews.
     */
    private var maxItems = 9 // Maximum number of selectable items

    /**
     * Runs only while hasValue() is false. It resets the title, reads the selected files, emits
     * them, and only then clears the adapter selection, because clearing first would leave
     * getSelectedFiles empty.
     */
    private fun confirmSelection() {
        if (!hasValue()) {
            Analytics.track("OnMediaFilesSelected")
            updateSelectionCount(0, false)
            val content = adapter.getSelectedFiles()
            emitResult(ImportResult(content))
            adapter.clearSelection()
        }
    }

    /**
     * List [MediaItem]s in the RecyclerView.
     */
    private fun showItems(items: List<MediaItem>) {
        adapter.setItems(items)
    }

    /**
     * When the selection changes, updates the title with the number of selected items.
     */
    private fun updateSelectionCount(count: Int, singleImage: Boolean) {
        // A positive count uses the plural resource with count as both quantity and format
        // argument, so 3 selected files picks the "other" form filled with 3; zero restores the
        // default title.
        if (count > 0) {
            TransitionManager.beginDelayedTransition(binding.root, createSelectedTransition())
            binding.titleText.text = resources.getQuantityString(R.plurals.count_selected, count, count)
        } else {
            TransitionManager.beginDelayedTransition(binding.root, createEmptyTransition())
            binding.titleText.setText(R.string.select_title)
        }
    }

    /**
     * Creates transition animation matching the list layout and menu morphing.
     */
    private fun createEmptyTransition(): TransitionSet {
        // Both transitions start together, but the start delay staggers them: the list bounds
        // change over 0–100 ms and the empty layout slides over 100–300 ms.
        val changeBounds = ChangeBounds().apply {
            excludeChildren(binding.root, true)
            addTarget(binding.recyclerView)
            duration = 100
        }

        val slide = Slide().apply {
            excludeChildren(binding.root, true)
            excludeChildren(binding.recyclerView, true)
            addTarget(binding.emptyLayout)
            startDelay = 100
            duration = 200
        }

        return TransitionSet().apply {
            addTransition(slide)
            addTransition(changeBounds)
            ordering = TransitionSet.ORDERING_TOGETHER
        }
    }

    /**
     * Creates transition animation matching the list layout and menu morphing.
     */
    private fun createSelectedTransition(): TransitionSet {
        // Mirrors the empty transition with the order reversed: the empty layout slides over 0–200
        // ms and the list bounds change over 100–300 ms.
        val changeBounds = ChangeBounds().apply {
            excludeChildren(binding.root, true)
            addTarget(binding.recyclerView)
            startDelay = 100
            duration = 200
        }

        val slide = Slide().apply {
            excludeChildren(binding.root, true)
            excludeChildren(binding.recyclerView, true)
            addTarget(binding.emptyLayout)
            duration = 200
        }

        return TransitionSet().apply {
            addTransition(slide)
            addTransition(changeBounds)
            ordering = TransitionSet.ORDERING_TOGETHER
        }
    }

    private fun initViews() {
        adapter.setGroupClickListener(this)
        adapter.setSelectionListener(this)
        adapter.setMaxSelection(maxItems)
        // Header items take 3 container items and normal items only take 1
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Decided per adapter position, so a header at position 0 takes a full row and the
            // files after it fill the three columns one by one.
            override fun getSpanSize(position: Int): Int = if (adapter.isHeaderAt(position)) 3 else 1
        }

        binding.recyclerView.also {
            it.adapter = adapter
            it.layoutManager = layoutManager
            // Prevent item from flickering when selected
            it.setChangeAnimationsEnabled(false)
        }

        // Observe the sync state
        viewModel.state.observe(viewLifecycleOwner) { state ->
            val isLoading = when (state) {
                is PermissionState.Idle -> false
                is PermissionState.Granted -> true
                is PermissionState.Failed -> false
            }
            // Only Granted shows the footer panel; Idle and Failed hide it.
            setLoading(isLoading)
        }
        // Subscribe to items changed
        val disposable = viewModel.getFolders()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { showItems(it) }
            .subscribe()
        // Items are delivered on the main thread because showItems updates the adapter, and the
        // subscription's Disposable is kept in createDisposable.
        createDisposable.add(disposable)
        // Dismisses first, then confirmSelection emits the selected files.
        binding.addButton.setOnClickListener {
            dismiss()
            confirmSelection()
        }
        // Calls complete() instead of confirmSelection, so no ImportResult is built from the
        // selection.
        binding.closeButton.setOnClickListener {
            dismiss()
            complete()
        }
    }

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
        // GONE removes the panel from layout rather than just hiding it.
        binding.footerPanel.root.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun showMessage(message: String?) {
        // Null or empty messages show no snackbar.
        if (StringUtils.isNullOrEmpty(message)) {
            return
        }
        Snackbar
            .make(binding.emptyLayout, message!!, Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()
    }

    override fun onGroupClick(mediaFolder: MediaFolder) {
        // The folder is passed to the view model by its title only.
        viewModel.loadFolder(mediaFolder.title)
    }

    override fun onSelectionChanged(selectedItems: List<MediaFile>) {
        // Only an exact single selection is special: in single-item mode it dismisses and confirms
        // at once, otherwise the flag records whether that file is an image. Zero or two or more
        // selections give false.
        val singleImage = if (selectedItems.size == 1) {
            if (singleItem) {
                // In single item mode, the first selection finishes the picker
                dismiss()
                confirmSelection()
                false
            } else {
                selectedItems[0].isImage
            }
        } else {
            false
        }

        // Update the number of selected items and menu
        updateSelectionCount(selectedItems.size, singleImage)
    }

    /**
     * The limit fills the format string using the default locale, e.g. a limit of 9 produces the
     * message with 9 in it.
     */
    override fun onMaxSelectionExceeded(limit: Int) {
        val format = getString(R.string.maximum_selected_items_limit_reached)
        val message = String.format(Locale.getDefault(), format, limit)
        showMessage(message)
    }

    /**
     * While a single folder is shown (allFolders false), this resyncs media and returns false,
     * leaving the dialog open; with all folders shown it dismisses and returns true.
     */
    override fun isDisposeEnabled(): Boolean {
        // Not showing all folders: go back instead of closing
        return if (!viewModel.allFolders) {
            viewModel.syncMedia()
            false
        } else {
            dismiss()
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless style with the gray media dialog theme; onCreateDialog later reads this theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Gray_Media_Dialog)
        openedAt = System.currentTimeMillis()
        // Horizontal shared-axis motion is used for exit and reenter, while enter and return below
        // use the Z axis.
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true)
        reenterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false)
        // Extract Bundle arguments
        arguments?.also { args ->
            singleItem = args.getBoolean("arg_single_item", false)
            // A missing key keeps the default of 9, and singleItem defaults to false.
            maxItems = args.getInt("arg_max_items", 9)
        }
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses are routed to isDisposeEnabled instead of the default dismissal, and its
        // return value is ignored.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                isDisposeEnabled()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media_selector, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Media is resynced on every resume, not just the first.
        viewModel.syncMedia()
    }

    /**
     * initViews needs the bound views, so it runs only after the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize the views
        initViews()
    }

    companion object

}
