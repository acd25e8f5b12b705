/*
 * Runs a single-image editing screen. It copies the source image named in the arguments to a
 * private working file, then shows that file both as a plain preview and in a GPU view where the
 * presenter's filters are applied. The user picks one of five tools: a preset strip, light, color
 * and detail sliders, or a crop mode. Each tool toggler hides the other panels and tells the
 * actions adapter which index (0 to 4) is selected. Slider listeners name an adjustment with
 * selectAdjustment and then stream values through setAdjustValue. Cropping and saving both render
 * the GPU view's current filters onto a fresh full decode of the working file: a crop writes back
 * over that file and reloads it, while a save writes to the gallery or dstPath and emits the
 * written path through AppActions.
 */
package io.meltelor.image.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.syvania.core.extensions.hasArguments
import com.syvania.core.extensions.hasActiveDisposable
import com.syvania.core.ui.dialog.InfoDialog
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import com.syvania.core.ui.view.SpacingItemDecoration
import com.syvania.core.utils.FileUtils
import com.syvania.core.utils.rx.RxTransformers
import com.syvania.core.utils.rx.ViewFirstLayoutObservable
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.meltelor.image.AppActions
import io.meltelor.image.PreviewGenerator
import io.meltelor.image.Logger
import io.meltelor.image.R
import io.meltelor.image.analytics.tracker.FilterTracker
import io.meltelor.image.core.crop.view.ModificationControlsView
import io.meltelor.image.binding.EditorBinding
import io.meltelor.image.adapter.ActionsAdapter
import io.meltelor.image.adapter.FiltersAdapter
import io.meltelor.image.adapter.PacksAdapter
import io.meltelor.image.filters.FilterPresenter
import io.meltelor.image.model.Filter
import io.meltelor.image.model.FilterPack
import io.meltelor.image.ui.view.IntRangeSeekBar
import io.meltelor.image.ui.view.modification.ImageModificationView
import io.meltelor.image.utils.image.exif.ExifHelper
import io.meltelor.media.storage.MediaRepository
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import kotlin.math.roundToInt

/**
 * Image editor fragment
 */
class ImageEditorFragment : BaseFragment<ImageEditorFragment, FilterPresenter>(::FilterPresenter, R.layout.fragment_photoeditor) {

    /**
     * Gives callers a FragmentLauncher for this screen through the companion, built from the
     * no-argument constructor reference.
     */
    companion object : FragmentLauncher<ImageEditorFragment>(::ImageEditorFragment)

    /**
     * Read from "save_confirmation"; when true, a finished save shows the congratulations dialog
     * and leaves only after its click, instead of leaving at once.
     */
    private var saveConfirmation = false
    /**
     * Read from "save_to_gallery"; chooses MediaRepository.saveToGallery over saveToFile at
     * dstPath when the edited bitmap is written.
     */
    private var saveToGallery = false
    /**
     * Read from "only_filters"; when true, the actions strip is hidden and only the preset tool
     * (index 0) is opened, so crop and the slider panels can't be reached.
     */
    private var onlyFilters = false
    /**
     * Defaults to true, so the banner shows unless the argument turns it off; it is checked only
     * after the source load succeeds.
     */
    private var bannerEnabled = true
    /**
     * EXIF of the working copy, read at the end of loadOriginalSource. Saving, cropping and the
     * crop pipeline all read it, so they need that load to have succeeded first. A confirmed crop
     * resets its orientation because the crop input was already rotated by buildEditPipeline.
     */
    private lateinit var originalExif: ExifInterface

    /**
     * True while a tool panel is open; changed only through setEditing, which also hides the
     * action titles.
     */
    private var editing = false
    /**
     * The three horizontal managers are created in onViewCreated and attached there to the
     * actions, filter and pack strips.
     */
    private lateinit var filtersLayoutManager: LinearLayoutManager
    private lateinit var actionsLayoutManager: LinearLayoutManager
    /**
     * Used for the pack strip; its override reports horizontal scrolling as always possible.
     */
    private lateinit var bundlesLayoutManager: LinearLayoutManager

    /**
     * Bound at the very start of onViewCreated, before the base class's onViewCreated runs, and
     * used by nearly every method below, so none of them may run before the view exists.
     */
    lateinit var binding: EditorBinding
    /**
     * Set only while crop mode is open: toggleModification creates and adds it on open, then
     * removes it and sets it back to null on close. getCropSource reaches the crop image view
     * through it.
     */
    private var cropView: ImageModificationView? = null

    /**
     * Guards the one-time preview-generator and spacing setup in togglePresetControls. Without it,
     * every reopening of the preset panel would add another item decoration to the filter strip.
     */
    private var presetsLoaded: Boolean = false

    private val mediaHelper = MediaRepository.getInstance()
    /**
     * Carries press state from dispatchTouchFor. onViewCreated debounces it for 200 ms before
     * toggleGpu, so a 100 ms tap sends true and then false, the true is dropped, and the filtered
     * preview never blinks. A press held past 200 ms does emit true, which hides the GPU view so
     * the original shows.
     */
    private val toggleSubject = PublishSubject.create<Boolean>()

    /**
     * Layout transition run by selectTool on each tool switch; its 100 ms duration is set in init.
     */
    private val transition = AutoTransition()
    /**
     * Used only by showPremiumBanner, which adds the banner views as its targets.
     */
    private val slideTransition = Slide()

    /**
     * Path given in "src_file". It is also passed to PreviewGenerator for the filter thumbnails.
     * Without arguments it equals originalPath.
     */
    private var srcPath = ""
    /**
     * Target of saveToFile. After a successful save it is replaced by the path of the uri that was
     * written, and that value is what emitResult sends.
     */
    private var dstPath = ""
    /**
     * Working copy under the app's files dir, set in onCreate so it exists before onViewCreated
     * starts loading. Previews, saves, crop input and crop output all read or write this one file.
     */
    private var originalPath = ""

    override fun isDisposeEnabled(): Boolean =
        false

    /**
     * Holds the render that prepares the crop input. selectTool ignores the crop action while this
     * is still active, so repeated taps don't start a second render. set() disposes whatever it
     * held before.
     */
    private val cropDisposable = SerialDisposable()

    // Adapter & listeners
    private val actionsAdapter = ActionsAdapter()

    /**
     * Filter strip adapter. Its selectedPosition is what onResume reports to the presenter and
     * what switchFilterFor compares against the clicked filter.
     */
    private val filtersAdapter = FiltersAdapter()
    private val packsAdapter = PacksAdapter()

    init {
        transition.duration = 100
    }

    /**
     * Snaps the filter strip to its center. The snap listener set in onViewCreated selects and
     * applies the filter that lands there, and switchFilterFor scrolls through it to a clicked
     * filter.
     */
    private val snapHelper = GravitySnapHelper(Gravity.CENTER, true)

    /**
     * Gives the presenter a context and fixes the working file path. Both must happen before
     * onViewCreated, which uses them right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter.setContext(requireContext())

        originalPath = "${requireContext().filesDir.absolutePath}/editor/original_src.jpg"
    }

    /**
     * Reports the current filter position to the presenter again each time the screen returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()

        presenter.onFilterSelected(filtersAdapter.selectedPosition)
    }

    /**
     * Returns a Single that does its work only when subscribed; onViewCreated subscribes on the io
     * scheduler. With arguments, it reads the paths and flags, copies the source over the working
     * file, reads the file's EXIF and emits the working path. An empty or missing "src_file" fails
     * with IllegalArgumentException before the flags are read. With no arguments, the existing
     * working file is edited in place: src and dst both point at it and the flags keep their
     * defaults.
     */
    private fun loadOriginalSource() : Single<String> {
        return Single.create<String> { emitter ->
            if (hasArguments()) {
                // Get image from params
                srcPath = arguments?.getString("src_file") ?: ""
                dstPath = arguments?.getString("dst_file") ?: ""

                if (srcPath.isNotEmpty()) {
                    FileUtils.copyFile(srcPath, originalPath)
                } else {
                    emitter.onError(IllegalArgumentException("Image not found"))
                    return@create
                }

                saveConfirmation = arguments?.getBoolean("save_confirmation", false) ?: false
                saveToGallery = arguments?.getBoolean("save_to_gallery", false) ?: false
                onlyFilters = arguments?.getBoolean("only_filters", false) ?: false
                bannerEnabled = arguments?.getBoolean("banner_enabled", true) ?: true
            } else {
                srcPath = originalPath
                dstPath = originalPath
            }

            // Read after the copy, so originalExif describes the working file the editor actually
            // changes.
            originalExif = ExifInterface(originalPath)
            emitter.onSuccess(originalPath)
        }
    }

    /**
     * The toolbar home item leaves the screen; any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateBack()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Renders the GPU view's filter chain onto a full-size decode of the working file and writes
     * it to the gallery or to dstPath. It then copies the saved EXIF onto the written file, emits
     * that path, and either shows the confirmation dialog or leaves. The progress view shows for
     * the whole chain and hides on success or error.
     */
    private fun saveEditedImage() {
        // Nothing happens while a premium filter is chosen on the free plan; the screen stays open.
        if (!presenter.isFilterActive()) return

        // Tracking runs only when the presenter has a current filter; the save goes ahead either
        // way.
        val filter = presenter.currentFilter

        if (filter != null) {
            FilterTracker.trackFilterSaved(filter.id)
        }

        // Save changed
        binding.viewProgress.root.visibility = View.VISIBLE

        // Decodes the working file again rather than reading the preview, so the saved image keeps
        // the source's full resolution instead of the on-screen size.
        Single.create<Bitmap> { emitter ->
            val original = BitmapFactory.decodeFile(originalPath)

            emitter.onSuccess(binding.ivGpu.gpuImage.getBitmapWithFilterApplied(original))
        }.compose(RxTransformers.mainToIo())
                .flatMapMaybe { original ->
                    // Request to media helper
                    if (saveToGallery) {
                        // Context is read once. If the fragment is detached, the Maybe is empty:
                        // doOnSuccess is skipped and the chain still completes, so emitResult
                        // sends the unchanged dstPath.
                        val context = context

                        if (context == null) {
                            Maybe.empty<Uri>()
                        } else {
                            mediaHelper.saveToGallery(context, original)
                        }
                    } else {
                        mediaHelper.saveToFile(original, dstPath)
                    }
                }
                .doOnSuccess { uri ->
                    // Copy exif data
                    ExifHelper.copyExif(originalExif, uri.path!!)
                    // The caller gets the path written, the gallery file's when saved there
                    dstPath = uri.path!!

                }
                .ignoreElement().observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Complete image save
                    AppActions.getInstance().emitResult(dstPath)

                    // With confirmation on, leaving waits for the dialog click; otherwise the
                    // screen leaves as soon as the result is emitted.
                    if (saveConfirmation) {
                        showCongratulations()
                    } else {
                        navigateBack()
                    }
                }.doOnTerminate {
                    // doOnTerminate runs on both completion and error, so a failed save doesn't
                    // leave the progress view on screen.
                    binding.viewProgress.root.visibility = View.GONE
                }.doOnSubscribe { disposable ->
                    binding.viewProgress.root.visibility = View.VISIBLE
                }
                .subscribe()
    }

    /**
     * Shows an info dialog and leaves the screen once its click result arrives. Errors on that
     * click stream are only logged, and the screen stays open.
     */
    private fun showCongratulations() {
        InfoDialog.newBuilder()
                .setTitle(R.string.congratulations_title)
                .setMessage(R.string.congratulations_message)
                .show(parentFragmentManager)
                .clickObservable.doOnSuccess { result ->
                    navigateBack()
                }
                .ignoreElement().doOnError { error ->
                    Logger.error("Error on show congratulation message", error)
                }.subscribe()
    }

    /**
     * Keeps the editing flag and the action titles in step; every tool toggler calls this with its
     * panel's new visibility.
     */
    private fun setEditing(editing: Boolean) {
        this.editing = editing

        actionsAdapter.setTitlesHidden(editing)
    }

    /**
     * Opens the color panel when it is hidden and closes it otherwise. Opening marks action 2
     * selected; closing clears the selection with -1. The other slider panels are always hidden
     * and both previews and the toolbar made visible, so at most one panel shows at a time.
     */
    private fun toggleColorControls() {
        val enabled = binding.controlsColors.root.visibility != View.VISIBLE

        binding.controlsColors.root.visibility = if (enabled) View.VISIBLE else View.GONE

        setEditing(enabled)

        actionsAdapter.setSelectedAction(if (enabled) 2 else -1)

        binding.controlsPreset.root.visibility = View.GONE
        binding.controlsLights.root.visibility = View.GONE
        binding.controlsDetails.root.visibility = View.GONE
        binding.ivGpu.visibility = View.VISIBLE
        binding.ivOriginal.visibility = View.VISIBLE
        binding.toolbar.visibility = View.VISIBLE

        if (enabled) {
            // The listeners are set again on every opening. setAdjustValue takes no adjustment
            // name, so each slider names its adjustment in onStartTracking before any value is
            // sent; a value arrives only after that call.
            binding.controlsColors.sbTemperature.setOnValueChangeListener(object : IntRangeSeekBar.OnValueChangeListener {
                override fun onStartTracking() {
                    presenter.selectAdjustment("TEMPERATURE")
                }

                override fun onValueChanged(value: Int, displayText: String) {
                    binding.controlsColors.tvTemperature.text = displayText
                    presenter.setAdjustValue(value)
                }
            })

            binding.controlsColors.sbVibrance.setOnValueChangeListener(object : IntRangeSeekBar.OnValueChangeListener {
                override fun onStartTracking() {
                    presenter.selectAdjustment("VIBRANCE")
                }

                override fun onValueChanged(value: Int, displayText: String) {
                    binding.controlsColors.tvVibrance.text = displayText
                    presenter.setAdjustValue(value)
                }
            })

            binding.controlsColors.sbSaturation.setOnValueChangeListener(object : IntRangeSeekBar.OnValueChangeListener {
                override fun onStartTracking() {
                    presenter.selectAdjustment("SATURATION")
                }

                override fun onValueChanged(value: Int, displayText: String) {
                    binding.controlsColors.tvSaturation.text = displayText
                    presenter.setAdjustValue(value)
                }
            })
        }
    }

    /**
     * Same toggle pattern as the color panel, with action index 3 and one slider. It makes only
     * the GPU view visible and leaves ivOriginal and the toolbar as they are.
     */
    private fun toggleDetailControls() {
        val enabled = binding.controlsDetails.root.visibility != View.VISIBLE

        binding.controlsDetails.root.visibility = if (enabled) View.VISIBLE else View.GONE

        setEditing(enabled)

        actionsAdapter.setSelectedAction(if (enabled) 3 else -1)

        binding.controlsPreset.root.visibility = View.GONE
        binding.controlsLights.root.visibility = View.GONE
        binding.controlsColors.root.visibility = View.GONE
        binding.ivGpu.visibility = View.VISIBLE

        if (enabled) {
            binding.controlsDetails.sbDetails.setOnValueChangeListener(object : IntRangeSeekBar.OnValueChangeListener {
                override fun onStartTracking() {
                    presenter.selectAdjustment("DETAILS")
                }

                override fun onValueChanged(value: Int, displayText: String) {
                    binding.controlsDetails.tvDetails.text = displayText
                    presenter.setAdjustValue(value)
                }
            })
        }
    }

    /**
     * Same toggle pattern with action index 1. Exposure and contrast are IntRangeSeekBars that
     * supply their own display text. Shadows and highlights are plain SeekBars.
     */
    private fun toggleLightControls() {
        val enabled = binding.controlsLights.root.visibility != View.VISIBLE

        binding.controlsLights.root.visibility = if (enabled) View.VISIBLE else View.GONE

        setEditing(enabled)

        actionsAdapter.setSelectedAction(if (enabled) 1 else -1)

        binding.controlsPreset.root.visibility = View.GONE
        binding.controlsColors.root.visibility = View.GONE
        binding.controlsDetails.root.visibility = View.GONE
        binding.ivGpu.visibility = View.VISIBLE
        binding.ivOriginal.visibility = View.VISIBLE
        binding.toolbar.visibility = View.VISIBLE

        if (enabled) {
            binding.controlsLights.sbExposure.setOnValueChangeListener(object : IntRangeSeekBar.OnValueChangeListener {
                override fun onStartTracking() {
                    presenter.selectAdjustment("EXPOSURE")
                }

                override fun onValueChanged(value: Int, displayText: String) {
                    binding.controlsLights.tvExposure.text = displayText
                    presenter.setAdjustValue(value)
                }
            })

            binding.controlsLights.sbContrast.setOnValueChangeListener(object : IntRangeSeekBar.OnValueChangeListener {
                override fun onStartTracking() {
                    presenter.selectAdjustment("CONTRAST")
                }

                override fun onValueChanged(value: Int, displayText: String) {
                    binding.controlsLights.tvContrast.text = displayText
                    presenter.setAdjustValue(value)
                }
            })

            // A plain SeekBar's label shows raw progress, and that same value goes to the
            // presenter. fromUser is ignored, so programmatic progress changes are sent as well.
            binding.controlsLights.sbShadows.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    presenter.selectAdjustment("SHADOWS")
                }

                override fun onProgressChanged(seekBar: SeekBar, newValue: Int, fromUser: Boolean) {
                    binding.controlsLights.tvShadows.text = newValue.toString()
                    presenter.setAdjustValue(newValue)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })

            binding.controlsLights.sbHighlights.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    presenter.selectAdjustment("HIGHLIGHTS")
                }

                override fun onProgressChanged(seekBar: SeekBar, newValue: Int, fromUser: Boolean) {
                    binding.controlsLights.tvHighlights.text = newValue.toString()
                    presenter.setAdjustValue(newValue)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        }
    }

    /**
     * Opens crop mode when the modification controls are hidden and closes it otherwise. Opening
     * needs the non-null bitmap rendered by selectTool's crop branch; closing is called with null.
     * Opening builds an ImageModificationView over the previews and hands its crop image view to
     * the controls. Closing removes that view and shows both previews again.
     */
    private fun toggleModification(bitmap: Bitmap? = null) {
        val enabled = binding.controlsModification.visibility != View.VISIBLE

        binding.controlsModification.visibility = if (enabled) View.VISIBLE else View.GONE
        // The toolbar is hidden while crop mode is open and restored when it closes.
        binding.toolbar.visibility = if (enabled) View.GONE else View.VISIBLE

        binding.controlsPreset.root.visibility = View.GONE
        binding.controlsLights.root.visibility = View.GONE
        binding.controlsColors.root.visibility = View.GONE
        binding.controlsDetails.root.visibility = View.GONE

        setEditing(enabled)

        actionsAdapter.setSelectedAction(if (enabled) 4 else -1)

        if (enabled) {
            // Toggle crop view
            cropView = ImageModificationView(requireContext())

            cropView!!.setBackgroundColor(Color.BLACK)

            // Once the crop view has laid out for the first time, and after a further 300 ms on
            // the main thread, the GPU view is hidden again; the end of this branch hides it right
            // away as well.
            ViewFirstLayoutObservable.create(cropView)
                    .delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .doOnSuccess { view -> binding.ivGpu.visibility = View.GONE }
                    .subscribe()

            // A 0 by 0 size means match constraints, so with these four constraints the crop view
            // fills the root from its top down to the modification controls.
            val params = ConstraintLayout.LayoutParams(0, 0)
            params.bottomToTop = R.id.controls_modification
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

            // Inserted at child index 2, so it draws above the root's first two children and below
            // the ones after it.
            binding.root.addView(cropView, 2, params)

            // Setup crop view
            cropView?.cropImageView?.let { gesturesCropImageView ->
                gesturesCropImageView.setImage(bitmap!!)

                // Set path from data
                gesturesCropImageView.setImageOutputPath(originalPath)
                gesturesCropImageView.setImageInputPath(originalPath)

                // Copy exif info
                gesturesCropImageView.setExifInfo(ExifHelper.toExifInfo(originalExif))

                gesturesCropImageView.setMaxBitmapSize(0)

                // Allows zooming to 10 times the minimum image scale, and animates the image back
                // inside the crop bounds over 500 ms.
                gesturesCropImageView.setMaxScaleMultiplier(10f)
                gesturesCropImageView.setImageToWrapCropBoundsAnimDuration(500)
                gesturesCropImageView.targetAspectRatio = 0f

                binding.controlsModification.gestureCropImageView = gesturesCropImageView
            }

            // Cancel closes crop mode and keeps the working file untouched. Confirm crops into the
            // working file and reloads it.
            binding.controlsModification.onActionClickListener = object : ModificationControlsView.ActionClickListener {
                override fun onCancel() {
                    toggleModification(null)
                }

                // Crops into the working file, resets originalExif's orientation because the crop
                // input was already rotated, and reloads the preview with cropped=true.
                // doOnTerminate closes crop mode whether the crop succeeded or failed; a failure
                // is only printed.
                override fun onConfirm() {
                    getCropSource()
                            .map { uri -> uri.path }
                            .doOnSuccess { src ->
                                originalExif.resetOrientation()

                                loadImage(src!!, true)
                            }.doOnError { error ->
                                error.printStackTrace()
                            }
                            .doOnTerminate {
                                toggleModification(null)

                                binding.toolbar.visibility = View.VISIBLE
                            }.subscribe()
                }
            }

            // Both previews are hidden while the crop view covers their area.
            binding.ivGpu.visibility = View.GONE
            binding.ivOriginal.visibility = View.GONE
        } else {
            binding.ivGpu.visibility = View.VISIBLE
            binding.ivOriginal.visibility = View.VISIBLE

            binding.root.removeView(cropView)

            cropView = null
        }
    }

    /**
     * Caps the crop result at the working file's own dimensions, so a 4000x3000 file yields at
     * most 4000x3000, then crops and saves it as JPEG at quality 100. The Single succeeds with the
     * saved uri or fails with the crop library's error. The width and height come from a full
     * decode on the subscribing thread.
     */
    private fun getCropSource() : Single<Uri> {
        return Single.create<Uri> { emitter ->
            val bitmap = BitmapFactory.decodeFile(originalPath)

            cropView?.cropImageView?.setMaxResultImageSizeX(bitmap.width)
            cropView?.cropImageView?.setMaxResultImageSizeY(bitmap.height)

            cropView?.cropImageView?.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, object : BitmapCropCallback {
                override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                    emitter.onSuccess(resultUri)
                }

                override fun onCropFailure(t: Throwable) {
                    emitter.onError(t)
                }
            })
        }
    }

    /**
     * Opens or closes the preset panel as action 0. Unlike the other togglers, it also hides the
     * modification controls. The intensity slider names "FILTER" on touch start and then passes
     * its progress to setAdjustValue.
     */
    private fun togglePresetControls() {
        val enabled = binding.controlsPreset.root.visibility != View.VISIBLE

        binding.controlsPreset.root.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.controlsLights.root.visibility = View.GONE
        binding.controlsColors.root.visibility = View.GONE
        binding.controlsDetails.root.visibility = View.GONE
        binding.controlsModification.visibility = View.GONE

        setEditing(enabled)

        actionsAdapter.setSelectedAction(if (enabled) 0 else -1)

        binding.controlsPreset.sbIntensity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, newValue: Int, fromUser: Boolean) {
                presenter.setAdjustValue(newValue)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                presenter.selectAdjustment("FILTER")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Both buttons take the panel out of intensity mode, back to the filter and pack strips.
        binding.controlsPreset.btnCancel.setOnClickListener { this.showFilterList(it) }
        binding.controlsPreset.btnDone.setOnClickListener { this.showFilterPacks(it) }

        // Runs once, after the preset panel's first layout, because it needs the filter strip's
        // measured size.
        if (!presetsLoaded) {
            ViewFirstLayoutObservable.create(binding.controlsPreset.root)
                    .doOnSuccess { view ->
                        // Load image
                        presetsLoaded = true

                        // Thumbnails are generated from srcPath at the strip's measured height, so
                        // they show the source as it was passed in, not crops made later.
                        filtersAdapter.setPreviewGenerator(PreviewGenerator(requireContext(), srcPath, binding.controlsPreset.rvFilters.measuredHeight))

                        // Both side paddings are half the strip width minus 0.4 of its height. For
                        // example, a 1080 px wide, 200 px high strip gets 540 - 80 = 460 px on
                        // each side.
                        binding.controlsPreset.rvFilters.addItemDecoration(SpacingItemDecoration((binding.controlsPreset.rvFilters.measuredWidth * 0.5f - binding.controlsPreset.rvFilters.measuredHeight * 0.4f).roundToInt(), (binding.controlsPreset.rvFilters.measuredWidth * 0.5f - binding.controlsPreset.rvFilters.measuredHeight * 0.4f).roundToInt(), 0))
                    }
                    .observeOn(Schedulers.computation()).subscribe()
        }
    }

    /**
     * Hides the adjust group and shows both strips again.
     */
    private fun showFilterList(view: View) {
        binding.controlsPreset.groupAdjustControls.visibility = View.GONE
        binding.controlsPreset.rvFilters.visibility = View.VISIBLE
        binding.controlsPreset.rvFilterPacks.visibility = View.VISIBLE
    }

    private fun showFilterPacks(view: View) {
        binding.controlsPreset.groupAdjustControls.visibility = View.GONE
        binding.controlsPreset.rvFilters.visibility = View.VISIBLE
        binding.controlsPreset.rvFilterPacks.visibility = View.VISIBLE
    }

    /**
     * Shows a file in both previews. Glide loads it straight into ivOriginal and, through a custom
     * target, into the GPU view. Each request gets a fresh timestamp signature, so a reload of the
     * same path after a crop isn't served from Glide's cache. Before loading, both views are sized
     * to the screen width at the file's aspect ratio.
     */
    private fun loadImage(filePath: String, cropped: Boolean = false) {
        binding.viewProgress.root.visibility = View.VISIBLE

        Glide.with(this)
                .load(filePath)
                .apply(RequestOptions()
                        .signature(ObjectKey(System.currentTimeMillis().toString())))
                .into(binding.ivOriginal)

        // The orientation comes from the file's EXIF; a 90 or 270 degree rotation swaps which side
        // counts as height.
        val degrees = BitmapLoadUtils.exifToDegrees(BitmapLoadUtils.getExifOrientation(requireContext(), Uri.fromFile(
                File(filePath))))

        // Try to get orientation from exif
        val isRotated = (degrees == 90 || degrees == 270)

        val bitmapOptions = BitmapFactory.Options()

        // First decode with inJustDecodeBounds=true to check dimensions
        bitmapOptions.inJustDecodeBounds = true
        // A bounds-only decode fills outWidth and outHeight without allocating the pixels.
        BitmapFactory.decodeFile(filePath, bitmapOptions)

        // ar is height over width as displayed. A 4000x3000 file gives 0.75, so a 1080 px wide
        // screen gets an 810 px view. Rotated by 90, it gives 4000/3000, about 1.33, which makes
        // the view 1440 px high.
        val ar = if (isRotated) {
            bitmapOptions.outWidth.toFloat() / bitmapOptions.outHeight.toFloat()
        } else {
            bitmapOptions.outHeight.toFloat() / bitmapOptions.outWidth.toFloat()
        }

        val gpuParams = binding.ivGpu.layoutParams
        gpuParams.width = resources.displayMetrics.widthPixels
        gpuParams.height = (resources.displayMetrics.widthPixels * ar).toInt()

        binding.ivGpu.layoutParams = gpuParams

        // Setup original preview
        val originalParams = binding.ivOriginal.layoutParams
        originalParams.width = resources.displayMetrics.widthPixels
        originalParams.height = (resources.displayMetrics.widthPixels * ar).toInt()

        binding.ivOriginal.layoutParams = originalParams

        // Clears the GPU view's current image before the new load starts.
        binding.ivGpu.gpuImage.deleteImage()

        Glide.with(this)
                .load(filePath)
                .apply(RequestOptions()
                        .signature(ObjectKey(System.currentTimeMillis().toString())))
                .into(object : CustomViewTarget<GPUImageView, Drawable>(binding.ivGpu) {
                    // A failed load only hides the progress view; ivOriginal keeps whatever its
                    // own request produced.
                    override fun onLoadFailed(placeholder: Drawable?) {
                        binding.viewProgress.root.visibility = View.GONE
                    }

                    // Only a BitmapDrawable result is handed to the GPU view. Other drawable types
                    // skip the image step but still hide the progress view.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        view?.let {
                            val bitmapDrawable = resource as? BitmapDrawable
                            if (bitmapDrawable != null) {
                                val bitmap = bitmapDrawable.bitmap
                                if (bitmap != null) {
                                    it.setImage(bitmap)
                                }
                            }
                            // A cropped image already holds the chosen filters, so it starts with
                            // this filter at 0; a first load keeps the editor's filters.
                            if (cropped) it.setFilter(GPUImageExposureFilter(0f))
                        }

                        binding.viewProgress.root.visibility = View.GONE
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {

                    }
                })
    }

    /**
     * Dispatches an action index from the actions strip, or 0 in only-filters mode, to its tool,
     * animating the root's layout changes with the 100 ms transition. Indexes 0 to 3 toggle their
     * panels. Any other id is only logged.
     */
    private fun selectTool(actionId: Int) {
        TransitionManager.beginDelayedTransition(binding.root, transition)

        when (actionId) {
            0 -> {
                togglePresetControls()
            }

            1 -> {
                toggleLightControls()
            }

            2 -> {
                toggleColorControls()
            }

            3 -> {
                toggleDetailControls()
            }

            4 -> {
                // While an earlier crop render is still running, a second crop tap is ignored.
                if (cropDisposable.hasActiveDisposable())
                    return

                // Crop mode opens with the current filters and EXIF rotation already rendered onto
                // the working file. The progress view shows while rendering and hides when it
                // finishes or fails; a failure is only logged and crop mode stays closed.
                val disposable = buildEditPipeline(originalPath, originalExif)
                        .doOnSuccess { bitmap ->
                            toggleModification(bitmap)
                        }.doOnError { error ->
                            Logger.error("Error on save before crop", error)
                        }
                        .doFinally {
                            binding.viewProgress.root.visibility = View.GONE
                        }
                        .doOnSubscribe { disposable ->
                            binding.viewProgress.root.visibility = View.VISIBLE
                        }.subscribe()

                cropDisposable.set(disposable)
            }

            else -> Logger.warn("Unknown menu item", actionId)
        }
    }

    /**
     * Decodes the file, renders the GPU view's filter chain onto it, then rotates it according to
     * the given EXIF through ExifHelper.applyOrientation. The steps are separated by
     * RxTransformers compositions, which decide the scheduler each step runs on. The filter render
     * touches the GPU view and sits between ioToMain and mainToIo.
     */
    private fun buildEditPipeline(src: String, exif: ExifInterface) : Single<Bitmap> {
        return Single.just(src)
                .map { path -> BitmapFactory.decodeFile(path) }
                .compose(RxTransformers.ioToMain())
                .map { bitmap -> binding.ivGpu.gpuImage.getBitmapWithFilterApplied(bitmap) }
                .compose(RxTransformers.mainToIo())
                .map { bitmap -> ExifHelper.applyOrientation(bitmap, exif) }
                .compose(RxTransformers.ioToMain())
    }

    /**
     * Scrolls the filter strip without changing the adapter's selected position; scrollPacks below
     * also marks its position selected.
     */
    fun scrollFilters(position: Int) {
        binding.controlsPreset.rvFilters.scrollToPosition(position)
    }

    fun scrollPacks(position: Int) {
        binding.controlsPreset.rvFilterPacks.scrollToPosition(position)

        packsAdapter.setSelectedPosition(position)
    }

    private fun selectToolFor(actionId: Int) {
        selectTool(actionId)
    }

    /**
     * Clicking the filter that is already selected opens its intensity controls. Both strips are
     * set INVISIBLE, so they keep their space, and the adjust group is shown. Clicking any other
     * filter scrolls it to the center through the snap helper and applies it.
     */
    private fun switchFilterFor(filter: Filter) {
        val filterPosition = filtersAdapter.indexOfFilter(filter)

        if (filtersAdapter.selectedPosition == filterPosition) {
            binding.controlsPreset.rvFilters.visibility = View.INVISIBLE
            binding.controlsPreset.rvFilterPacks.visibility = View.INVISIBLE
            binding.controlsPreset.groupAdjustControls.visibility = View.VISIBLE
        } else {
            snapHelper.smoothScrollToPosition(filterPosition)
            presenter.applyFilter(filter)
        }
    }

    private fun updateFilterPack(pack: FilterPack) {
        presenter.selectPack(pack)
    }

    // Hides the filtered preview while pressed so the original shows through
    private fun dispatchTouchFor(view: View, event: MotionEvent) : Boolean {
        // Consumes only down, up and cancel; moves and other actions fall through to false. Up and
        // cancel show the GPU view at once, without waiting for the debounced false, so releasing
        // never lags behind.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                toggleSubject.onNext(true)

                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                toggleSubject.onNext(false)

                binding.ivGpu.visibility = View.VISIBLE

                return true
            }

            else -> {

            }
        }

        return false
    }

    /**
     * INVISIBLE rather than GONE keeps the GPU view's size, so the layout doesn't shift while the
     * original is shown.
     */
    private fun toggleGpu(hide: Boolean) {
        if (hide) {
            binding.ivGpu.visibility = View.INVISIBLE
        } else {
            binding.ivGpu.visibility = View.VISIBLE
        }
    }

    private fun showSource(src: String) {
        loadImage(src)
    }

    private fun showLoadProgress(disposable: Disposable) {
        binding.viewProgress.root.visibility = View.VISIBLE
    }

    private fun hideLoadProgress() {
        binding.viewProgress.root.visibility = View.GONE
    }

    /**
     * Binds views, builds the layout managers, and wires the toolbar, the panel close buttons, the
     * action, filter, pack and snap streams and the press-to-compare touch handler. Only after all
     * that does it start loading the source. The stream subscriptions from the actions, filter,
     * pack and preview-toggle sources are added to createDisposable.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = EditorBinding.bind(view)

        super.onViewCreated(view, savedInstanceState)

        actionsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        filtersLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        bundlesLayoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return true
            }
        }

        // Back reports completeResult with no path, while a save reports its path through
        // emitResult.
        binding.toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            AppActions.getInstance().completeResult()
            navigateBack()
        }

        binding.toolbar.findViewById<ImageView>(R.id.iv_save).setOnClickListener {
            saveEditedImage()
        }

        // The close buttons only hide their panel. They leave the editing flag and the selected
        // action as they were, unlike closing through the toggle.
        binding.controlsLights.btnClose.setOnClickListener {
            binding.controlsLights.root.visibility = View.GONE
        }

        binding.controlsColors.btnClose.setOnClickListener {
            binding.controlsColors.root.visibility = View.GONE
        }

        binding.controlsDetails.btnClose.setOnClickListener {
            binding.controlsDetails.root.visibility = View.GONE
        }

        // Read here as well as in loadOriginalSource, which runs later in this method.
        onlyFilters = arguments?.getBoolean("only_filters", false) ?: false
        // In only-filters mode the actions strip is never given an adapter, so selectTool is
        // reachable only through this direct call with 0.
        if (onlyFilters) {
            binding.rvActions.visibility = View.GONE

            selectTool(0)
        } else {
            binding.rvActions.adapter = actionsAdapter
            binding.rvActions.layoutManager = actionsLayoutManager

            val disposable = actionsAdapter.positionChanges.doOnNext { actionId ->
                selectToolFor(actionId)
            }.subscribe()

            createDisposable.add(disposable)
        }

        binding.btnGoPremium.setOnClickListener {
            AppActions.getInstance().signalClose()
        }

        binding.controlsPreset.rvFilters.adapter = filtersAdapter
        binding.controlsPreset.rvFilters.layoutManager = filtersLayoutManager

        binding.controlsPreset.rvFilterPacks.adapter = packsAdapter
        binding.controlsPreset.rvFilterPacks.layoutManager = bundlesLayoutManager

        snapHelper.attachToRecyclerView(binding.controlsPreset.rvFilters)
        // The filter that snaps into the center is reported, marked selected and applied; a
        // position with no filter is skipped.
        snapHelper.setSnapListener { position ->
            Logger.info("Snap position $position")
            presenter.onFilterSelected(position)
            filtersAdapter.setSelectedPosition(position)
            filtersAdapter.getFilter(position)?.let {
                presenter.applyFilter(it)
            }
        }

        // Once the strip has laid out, and after a further 300 ms, it starts scrolled to position
        // 2.
        ViewFirstLayoutObservable.create(binding.controlsPreset.rvFilters)
            .delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnSuccess { view -> snapHelper.scrollToPosition(2) }
            .subscribe()

        val filterClicksDisposable = filtersAdapter.clicks.doOnNext {
            switchFilterFor(it)
        }.subscribe()

        createDisposable.add(filterClicksDisposable)

        val packClicksDisposable = packsAdapter.packClicks.doOnNext {
            updateFilterPack(it)
        }.subscribe()

        createDisposable.add(packClicksDisposable)

        // CENTER_INSIDE fits the whole image inside the GPU view without cropping it.
        binding.ivGpu.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)

        binding.ivGpu.setOnTouchListener { view, event ->
            dispatchTouchFor(view, event)
        }

        val previewToggleDisposable = toggleSubject.debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).doOnNext {
            toggleGpu(it)
        }.subscribe()

        createDisposable.add(previewToggleDisposable)

        // Copies and reads the source on the io scheduler and delivers the result on the main
        // thread. The preview loads first, then the banner is shown or hidden. Because
        // bannerEnabled is read during the load, the banner choice has to wait until it succeeds.
        // doFinally hides the progress view on success and error; a failed load leaves no preview.
        loadOriginalSource().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { src -> showSource(src) }
            .doOnSuccess { src ->
                if (bannerEnabled) {
                    binding.bannerView.show()
                } else {
                    binding.bannerView.hide()
                }
            }
            .doOnSubscribe { disposable -> showLoadProgress(disposable) }
            .doFinally { hideLoadProgress() }
            .subscribe()
    }

    /**
     * Returns this fragment as the view the base class asks for.
     */
    override fun provideView() : ImageEditorFragment {
        return this
    }

    /**
     * Replaces both strips' contents and applies the first filter. An empty filter list applies
     * nothing.
     */
    fun setFilterData(filters: List<Filter>, packs: List<FilterPack>) {
        filtersAdapter.setFilters(filters)
        packsAdapter.setPacks(packs)

        filters.getOrNull(0)?.let {
            presenter.applyFilter(it)
        }
    }

    /**
     * Show/hide premium banner
     */
    fun showPremiumBanner(visible: Boolean) {
        // The slide is limited to the banner's two views; any other layout change in the same pass
        // happens without it.
        slideTransition.addTarget(binding.viewGoPremium)
        slideTransition.addTarget(binding.btnGoPremium)

        TransitionManager.beginDelayedTransition(binding.root, slideTransition)

        binding.groupGoPremium.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
