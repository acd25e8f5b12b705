/*
 * Shows a full-screen dialog that pages horizontally through the import items passed in its
 * arguments, lets the user crop image items, and reports the outcome as an ImportResult. Arguments
 * fill params and the adapter, and scroll events then choose the current page, which sets
 * currentParams and the crop view that edit mode and saving act on. The cropping flag is shared
 * state: it stops horizontal paging, and isDisposeEnabled reads it to choose between leaving edit
 * mode and closing. Done builds the result from every param, while close emits an empty
 * ImportResult.
 */
package io.meltelor.media.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import app.ads.AdManager
import com.google.android.material.transition.MaterialSharedAxis
import com.syvania.core.extensions.isNotDisposed
import com.syvania.core.ui.fragment.ObservableDialogFragment
import com.syvania.core.utils.rx.RecyclerViewScrollObservable
import com.syvania.core.utils.rx.RecyclerViewAttachObservable
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.CropImageView
import io.meltelor.media.Analytics
import io.meltelor.media.R
import io.meltelor.media.binding.EditScreenBinding
import io.meltelor.media.model.ImportModificationParams
import io.meltelor.media.model.ImportResult
import io.meltelor.media.picker.adapter.ImportPreviewAdapter
import io.meltelor.media.ui.view.CropViewExt
import io.meltelor.media.ui.view.ModificationControlsView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

class ImportPreviewFragment : ObservableDialogFragment<ImportResult>() {

    /**
     * Params of the last selected page. Null until a page is selected, and while null
     * updatePathFromUri does nothing.
     */
    private var currentParams: ImportModificationParams? = null
    /**
     * Crop frame taken from the selected page's view. While it is null, setEditMode does nothing
     * and saveCroppedImage completes at once without cropping.
     */
    private var cropView: CropViewExt? = null
    private var cropping: Boolean = false
    /**
     * Tracks the running crop save, so onConfirm ignores further taps until it is disposed.
     */
    private var saveDisposable: Disposable? = null
    private val adapter = ImportPreviewAdapter()
    private var currentPage: Int = 0
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        EditScreenBinding.inflate(layoutInflater)
    }
    /**
     * singlePost is written here by selectTab and kept, because applyAndFinish clears only
     * mediaFiles.
     */
    private val resultModel = ImportResult()
    /**
     * When true, applyAndFinish waits for the interstitial completable, using delayMs, before it
     * dismisses and emits.
     */
    private var asyncSave = true
    private var delayMs = 300
    private var params: ArrayList<ImportModificationParams> = arrayListOf()

    private val snapHelper = PagerSnapHelper()
    /**
     * Horizontal paging is switched off while cropping, so crop gestures cannot move to another
     * page.
     */
    private val layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
        override fun canScrollHorizontally(): Boolean {
            return !cropping
        }
    }

    /**
     * While cropping, this only leaves edit mode and returns true. Otherwise it dismisses, emits
     * an empty result and returns false.
     */
    override fun isDisposeEnabled(): Boolean {
        return if (cropping) {
            setEditMode(false)
            true
        } else {
            dismiss()
            emitResult(ImportResult())
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ImportPreviewDialogTheme)
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.X, false)
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding.root
    }


    /**
     * setupViews attaches the adapter and listeners before loadArguments fills the items. The hint
     * is shown only after both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadArguments()
        showHintTemporarily()
    }

    /**
     * pos is an adapter position that is one ahead of the params index, so position 1 maps to item
     * 0. Non-image items never enter edit mode.
     */
    private fun onEditRequested(pos: Int) {
        val item = adapter.getItem(pos - 1)
        if (item.mediaFile.isImage) {
            setEditMode(true)
        }
    }

    /**
     * Adapter positions map to params by subtracting one. With three params, positions 1 to 3 pass
     * and 0 and 4 are rejected, which keeps params[it - 1] in onPageSelected in range.
     */
    private fun isValidPage(it: Int) = it in 1..params.size
    private fun onPageSelected(it: Int) {
        currentPage = it

        currentParams = params[it - 1]
        // If the page view is not laid out yet, this returns null and cropView keeps the previous
        // page's frame.
        val viewByPosition = layoutManager.findViewByPosition(it)
        viewByPosition?.findViewById<CropViewExt>(R.id.crop_frame)?.let { cropView ->
            setCropView(cropView)
        }
        Analytics.log("Current page $it")
    }

    private fun scrollToNextItem(it: RecyclerView) {
        // Position 1 is the first params item, so the list starts on the first real page once it
        // is attached.
        it.smoothScrollToPosition(1)
    }

    private fun onSingleTabClicked() {
        selectTab(true)
    }

    private fun applyAndFinish() {
        // resultModel is reused, so it is emptied before the files of every param are added.
        val result = resultModel.apply { mediaFiles.clear() }
        params.forEach { modificationOptions ->
            result.mediaFiles.add(modificationOptions.mediaFile)
        }
        if (asyncSave) {
            AdManager.getInstance().getInterstitialCompletable(delayMs).doOnComplete {
                dismiss()
                emitResult(result)
            }.subscribe()
        } else {
            dismiss()
            emitResult(result)
        }
    }


    /**
     * The crop runs through a callback, so it is wrapped in a Single that succeeds with the saved
     * file's Uri or fails with the crop error. On success the current param's path is replaced
     * before the result is reduced to a Completable.
     */
    private fun saveCroppedImage(): Completable = if (cropView != null) {
        Single.create<Uri> { emitter ->
            cropView
                ?.cropImageView
                ?.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, object : BitmapCropCallback {
                    override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                        emitter.onSuccess(resultUri)
                    }

                    override fun onCropFailure(t: Throwable) {
                        emitter.onError(t)
                    }
                })
        }
                .doOnSuccess { updatePathFromUri(it) }
                .ignoreElement()
    } else {
        Completable.complete()
    }

    private fun updatePathFromUri(it: Uri?) {
        val option = currentParams ?: return
        // A null Uri leaves an empty path rather than the old one.
        option.mediaFile.dataPath = it?.encodedPath ?: ""
        // currentPage is the adapter position of this param, and the param list is passed as the
        // change payload.
        adapter.notifyItemChanged(currentPage, listOf(option))
    }

    private fun setCropView(cropView: CropViewExt) {
        this.cropView = cropView
    }

    private fun loadArguments() {
        arguments?.let {
            // A missing bundle entry gives an empty list, so no page passes isValidPage.
            params = it.getParcelableArrayList("extra_modification_options") ?: arrayListOf()
            adapter.setItems(params)
            with(binding.controlsModeration) {
                // The single/multiple post switch is shown only when there is more than one item.
                root.isVisible = params.size > 1
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        with(binding) {

            // Consuming every touch makes the visible progress bar block input to the views
            // beneath it while a crop is saving.
            progressBar.setOnTouchListener { _, _ -> true }

            btnDone.setOnClickListener {
                applyAndFinish()
            }

            btnClose.setOnClickListener {
                dismiss()
                emitResult(ImportResult())
            }

            rvItems.apply {
                setItemViewCacheSize(11)
                adapter = this@ImportPreviewFragment.adapter
                layoutManager = this@ImportPreviewFragment.layoutManager
            }

            snapHelper.attachToRecyclerView(rvItems)

            adapter.setOnItemClickListener { pos ->
                onEditRequested(pos)
            }

            // Only positions that pass isValidPage reach onPageSelected, which is the only place
            // currentParams and cropView are set.
            RecyclerViewScrollObservable.create(rvItems)
                    .filter(::isValidPage)
                    .doOnNext(::onPageSelected)
                    .subscribe()

            RecyclerViewAttachObservable.create(rvItems)
                    .doOnSuccess(::scrollToNextItem)
                    .subscribe()



            // Multiple starts selected, which matches the guard in selectTab, so the first tap on
            // it changes nothing.
            controlsModeration.tabMultiple.isSelected = true
            controlsModeration.tabSingle.setOnClickListener {
                onSingleTabClicked()
            }

            controlsModeration.tabMultiple.setOnClickListener {
                onMultipleTabClicked()
            }

            controlsModification.onActionClickListener = object : ModificationControlsView.ActionCallback {
                override fun onCancel() {
                    // onImageLaidOut is private in CropImageView, so it is invoked by reflection
                    with(CropImageView::class.java.getDeclaredMethod("onImageLaidOut")) {
                        isAccessible = true
                        invoke(cropView?.cropImageView)
                    }

                    setEditMode(false)
                }

                override fun onConfirm() {
                    // A save still in progress makes further confirms do nothing.
                    if (saveDisposable.isNotDisposed()) {
                        return
                    }
                    // Edit mode ends only after a successful save. On error it stays open and the
                    // error is logged, and the empty error handler in subscribe keeps the failure
                    // from going further.
                    saveDisposable = saveCroppedImage().doOnComplete {
                        setEditMode(false)
                    }.doOnError {
                        Analytics.logError("Error on Import image modification", it)
                    }.doOnSubscribe { progressBar.isVisible = true }
                            .doFinally { progressBar.isVisible = false }
                            .subscribe({}, {})
                }
            }

        }
    }

    /**
     * Every change is applied inside cropView?.let, so the cropping flag cannot turn on before a
     * page has supplied a crop frame. Entering crop mode unblocks crop touches, hides done, close
     * and the post-mode switch, and links the modification controls to the crop image view.
     * Leaving reverses each step.
     */
    private fun setEditMode(isCrop: Boolean) {
        with(binding) {
            cropView?.let {
                cropping = isCrop
                it.blockTouches = !isCrop
                btnDone.isGone = isCrop
                btnClose.isGone = isCrop
                if (isCrop) {
                    controlsModeration.root.isGone = isCrop
                    controlsModification.isVisible = isCrop
                    it.overlayView.isVisible = true
                    controlsModification.gestureCropImageView = it.cropImageView
                } else {
                    controlsModification.isVisible = isCrop
                    // This shows the post-mode switch again even when loadArguments hid it for a
                    // single item.
                    controlsModeration.root.isVisible = !isCrop
                    it.overlayView.isVisible = isCrop
                    controlsModification.gestureCropImageView = null
                }
            }
        }
    }

    private fun selectTab(post: Boolean) {
        with(binding.controlsModeration) {
            // post true means single post. A tap on the tab that is already selected returns
            // early, so the switcher is not advanced twice.
            if (post && tabSingle.isSelected || !post && tabMultiple.isSelected) {
                return
            }
            tabSingle.isSelected = post
            tabMultiple.isSelected = !post
            // The switcher moves to its next child on each real change, so its shown child stays
            // in step with the selected tab.
            switcher.showNext()
            resultModel.singlePost = tabSingle.isSelected
        }
    }

    private fun onMultipleTabClicked() {
        selectTab(false)
    }

    private fun showHintTemporarily() {
        // The view is already created here because this runs from onViewCreated, so the cast has a
        // root to animate.
        TransitionManager.beginDelayedTransition(view as ViewGroup)
        binding.ivHint.visibility = View.VISIBLE
        binding.tvHint.visibility = View.VISIBLE
        // The hint stays visible for two seconds and is then hidden on the main thread.
        Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete { hideHint() }
                .subscribe()
    }

    private fun hideHint() {
        if (binding.ivHint != null) {
            binding.ivHint.visibility = View.GONE
        }
        if (binding.tvHint != null) {
            binding.tvHint.visibility = View.GONE
        }
    }

    /**
     * Builds the fragment with the given bundle as its arguments. show passes the activity and
     * bundle to the launcher's own show.
     */
    companion object Factory : ObservableDialogFragment.FragmentLauncher<ImportPreviewFragment>({
        ImportPreviewFragment().apply { arguments = it }
    }) {
        override fun show(activity: FragmentActivity, args: Bundle): ImportPreviewFragment {
            return super.show(activity, args)
        }
    }


}
