package io.meltelor.spectr.ui.fragment

import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.syvania.core.extensions.isNullOrDisposed
import com.syvania.core.review.ReviewRequester
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import com.syvania.core.utils.rx.RecyclerViewScrollObservable
import com.syvania.core.utils.rx.observeAttached
import com.syvania.core.utils.rx.observeFirstLayout

import io.reactivex.disposables.SerialDisposable

import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.adapter.PresetAdapter
import io.meltelor.spectr.bundle.BundlePresenter
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.ui.activity.MainActivity
import io.meltelor.spectr.ui.dialog.InfoDialog

class BundleFragment : BaseFragment<BundleFragment, BundlePresenter>(::BundlePresenter, R.layout.fragment_bundle), View.OnClickListener {
    private val reviewRequester = ReviewRequester()

    companion object : FragmentLauncher<BundleFragment>(::BundleFragment)

    /**
     * Every non-null assignment makes the presenter update its actions for that preset. Assigning
     * null keeps the field null and calls nothing.
     */
    var presetMeta: PresetMeta? = null
        set(value) {
            field = value

            if (value != null) {
                presenter.updateActions(value)
            }
        }

    var progressVisible: Boolean = false
        set(value) {
            field = value

            // Uses view!!, so setting this before onCreateView or after onDestroyView throws.
            view!!.findViewById<View>(ViewIds.viewProgress).visibility = if (value) View.VISIBLE else View.GONE
        }

    @JvmName("showProgress")
    fun setProgressVisible(visible: Boolean) { progressVisible = visible }

    private val snapHelper = PagerSnapHelper()
    private val adapter = PresetAdapter()
    private var purchaseSubject = SerialDisposable()

    /**
     * Adapter position of the preset on screen. Scroll positions below 1 are ignored, so position
     * N shows preset N - 1.
     */
    var scrollPosition = 1

    fun showBundle(bundle: Bundle) {
        adapter.setPresets(bundle.presets)

        // Chooses the first preset before the texts are set, so the presenter's actions match what
        // the pager shows first.
        presetMeta = adapter.getPreset(0)

        view!!.findViewById<TextView>(ViewIds.bundleName).text = bundle.name
        view!!.findViewById<TextView>(ViewIds.bundleTags).text = bundle.tags

        val appState = requireActivity().getAppState()
        // While a promo is active the button shows a fixed promo price rather than bundle.price.
        if(appState.isPromoActive()) {
            view!!.findViewById<TextView>(ViewIds.btnGetBundle).text = getString(R.string.get) + " ${bundle.name} - $0.99 \uD83D\uDD25"
        }else{
            view!!.findViewById<TextView>(ViewIds.btnGetBundle).text = getString(R.string.get) + " ${bundle.name} - $${bundle.price}"
        }

    }

    fun updateGetButtons(showBundle: Boolean, presetMember: Boolean, bundleMember: Boolean) {
        when {
            bundleMember -> {
                // This branch only runs when bundleMember is true, so the expression always gives
                // GONE.
                view!!.findViewById<View>(ViewIds.btnGetBundle).visibility = if (!bundleMember) View.VISIBLE else View.GONE
                view!!.findViewById<TextView>(ViewIds.btnGetPreset).text = getString(R.string.get_this_preset)
            }
            showBundle -> {
                view!!.findViewById<View>(ViewIds.btnGetBundle).visibility = if (!presetMember) View.VISIBLE else View.GONE
                // When the user does not own the preset, the preset button offers every bundle
                // instead.
                view!!.findViewById<TextView>(ViewIds.btnGetPreset).text = if(presetMember) getText(R.string.get_this_preset)  else getText(R.string.get_all_bundles)
                // Rebinds every item so each preset cell picks up the new ownership state.
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
            else -> {
                view!!.findViewById<View>(ViewIds.btnGetBundle).visibility = View.GONE

                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }
    }

    fun updateTryButton(enabled: Boolean, tried: Boolean) {
        view!!.findViewById<View>(ViewIds.btnTryPreset).visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun showErrorDialog(@StringRes message: Int) {
        // Returns early while the fragment is inactive, so no dialog is shown after it leaves the
        // screen.
        if (!isActive()) {
            return
        }

        createDisposable.add(InfoDialog.newBuilder()
                .showBadge(true)
                .titleRes(R.string.oops)
                .messageRes(message)
                .buttonTextRes(R.string.contact_us)
                .negativeTextRes(R.string.cancel)
                .showIn(requireFragmentManager())
                .result
                .doOnSuccess { id ->
                    if(id != null && id == 100){
                        (activity as? MainActivity)?.showSupportDialog()
                    }
                }.subscribe())
    }

    override fun isDisposeEnabled() = false

    override fun onClick(v: View) {
        when(v.id) {

        }
    }

    override fun provideView() = this

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // The retained instance keeps scrollPosition, the adapter and the presenter across
        // configuration changes; views are rebuilt in onViewCreated.
        retainInstance = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                navigateBack()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(activity.findViewById<Toolbar>(ViewIds.toolbar))

            setHasOptionsMenu(true)

            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvPresets)
                .observeFirstLayout()
                .doOnSuccess {
                    val outValue = TypedValue()
                    resources.getValue(R.dimen.preset_rv_percent, outValue, true)
                    val percent = outValue.float

                    requireView().findViewById<RecyclerView>(ViewIds.rvPresets).layoutParams.height = (resources.displayMetrics.heightPixels * percent).toInt()
                }
                .subscribe()

        requireView().findViewById<RecyclerView>(ViewIds.rvPresets).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rvPresets).adapter = adapter

        // PagerSnapHelper snaps the horizontal list to one preset per swipe.
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(ViewIds.rvPresets))

        requireView().findViewById<ImageView>(ViewIds.btnMenu).setOnClickListener {
            (this@BundleFragment.activity as? MainActivity)?.openDrawer()
        }

        createDisposable.add(adapter.clicks
                .filter { purchaseSubject.isNullOrDisposed() }
                .doOnNext { meta ->
                    presenter.onPresetClick(meta)
                }
                .subscribe())

        createDisposable.add(RecyclerViewScrollObservable.create(view.findViewById<RecyclerView>(ViewIds.rvPresets))
                .filter { it in 1 until adapter.itemCount }
                .doOnNext { position ->
                    scrollPosition = position

                    // Offset by one against the scroll position: position 1 maps to preset 0, the
                    // same preset showBundle selects first.
                    presetMeta = adapter.getPreset(position - 1)
                }
                .subscribe())

        // Once the list is attached, it scrolls back to the stored position, so with the retained
        // instance a recreated view returns to the last viewed preset.
        requireView().findViewById<RecyclerView>(ViewIds.rvPresets)
                .observeAttached()
                .doOnSuccess { it.smoothScrollToPosition(scrollPosition) }
                .subscribe()

        requireView().findViewById<ImageView>(ViewIds.btnHelp).setOnClickListener {
            HelpFragment.showFragment(requireActivity())
        }

        requireView().findViewById<TextView>(ViewIds.btnGetPreset).setOnClickListener {
            presetMeta?.let(presenter::onPresetClick)
        }

        requireView().findViewById<TextView>(ViewIds.btnGetBundle).setOnClickListener {
            presenter.startPurchase(requireActivity())
        }
        requireView().findViewById<TextView>(ViewIds.btnTryPreset).setOnClickListener {
            presetMeta?.let(presenter::onPresetBound)
        }

        // Takes the first emission of presetChanges, so the export-complete dialog appears after
        // the first export of this view only; once it is closed, a review request follows.
        createDisposable.add(presenter.presetChanges().take(1L).ignoreElements().doOnComplete {
            InfoDialog.newBuilder()
                    .titleRes(R.string.export_complete)
                    .messageRes(R.string.check_lighroom_app)
                    .showBadge(false)
                    .buttonTextRes(R.string.ok)
                    .showIn(requireFragmentManager())
                    .result
                    .ignoreElement()
                    .andThen(reviewRequester.requestReview(requireActivity()))
                    .subscribe()
        }.subscribe())
    }
}
