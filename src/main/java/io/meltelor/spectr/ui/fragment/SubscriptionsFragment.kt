/*
 * Shows a purchase screen that loads plan details from the billing repository, lets the user pick
 * monthly or annual, starts the purchase and shows a congratulations dialog once subscription
 * status turns non-free. The plan fields are filled by onProductsLoaded and read by updatePrices
 * and onSubscribeClick, while the selection handlers set selectedPeriod. Products can arrive
 * before the view exists, so updatePrices returns early then and runs again from onViewCreated. A
 * before/after promo slider is driven by remote-config slides and touch drags, and a timer shakes
 * the subscribe button every three seconds.
 */
package io.meltelor.spectr.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.billing.BillingManager
import app.billing.sku.SkuDetailsCopy
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.core.ui.dialog.AlertHelper
import com.syvania.core.ui.fragment.ObservableDialogFragment
import com.syvania.core.utils.rx.doOnLayoutOnce
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.billing.BillingRepository
import io.meltelor.spectr.billing.PlanHelper
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.PromoSubscriptions
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import io.meltelor.spectr.ui.dialog.InfoDialog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SubscriptionsFragment : ObservableDialogFragment<Unit>() {
    /**
     * Builds a new instance with the given bundle as its arguments; the optional "DISCOUNT"
     * boolean in it is read in onCreate.
     */
    companion object : ObservableDialogFragment.FragmentLauncher<SubscriptionsFragment>({
        SubscriptionsFragment().apply { arguments = it }
    })

    /**
     * Chooses which plan field onSubscribeClick purchases.
     */
    private enum class Period {
        MONTHLY, ANNUAL, LIFETIME
    }

    /**
     * Set once in onCreate; it decides which SKU ids onProductsLoaded maps onto annualPlan and
     * lifetimePlan.
     */
    private var discountsEnabled = false

    /**
     * Read only by onRestoreClick; requireValue runs when the fragment is constructed.
     */
    private val store = BillingRepository.requireValue()

    /**
     * Each plan stays null until a product with the matching id arrives; the regular* fields are
     * filled only when discounts are on, so the undiscounted price can be shown struck through.
     */
    private var monthlyPlan: SkuDetailsCopy? =  null
    private var annualPlan: SkuDetailsCopy? =  null
    private var regularAnnualPlan: SkuDetailsCopy? =  null
    private var lifetimePlan: SkuDetailsCopy? =  null
    private var regularLifetimePlan: SkuDetailsCopy? = null

    /**
     * Shared by both more-info handlers so the panel expands and collapses over 200 ms.
     */
    private val transition = AutoTransition().also {
        it.duration = 200
    }

    private lateinit var shakeSet: Array<Animation>
    /**
     * Index into shakeSet; onShakeTick advances it before use, so the first tick plays
     * shakeSet[1], not shakeSet[0].
     */
    private var shakeIndex = 0
    private lateinit var preferences: AppPreferences

    private var selectedPeriod = Period.ANNUAL

    /**
     * Each getter looks the view up on every access, and requireView throws if it is called while
     * no view exists.
     */
    private val btnSubscribe get() = requireView().findViewById<View>(R.id.btnSubscribe)
    private val btnClose get() = requireView().findViewById<View>(R.id.btnClose)
    private val btnYear get() = requireView().findViewById<View>(R.id.btnYear)
    private val btnMonth get() = requireView().findViewById<View>(R.id.btnMonth)
    private val btnRestore get() = requireView().findViewById<View>(R.id.btnRestore)
    private val btnMoreInfo get() = requireView().findViewById<TextView>(R.id.btnMoreInfo)
    private val tvMoreInfo get() = requireView().findViewById<TextView>(R.id.tvMoreInfo)
    private val ivSelection get() = requireView().findViewById<View>(R.id.ivSelection)
    private val tvMonthPrice get() = requireView().findViewById<TextView>(R.id.tvMonthPrice)
    private val tvDiscountedYearPrice get() = requireView().findViewById<TextView>(R.id.tvDiscountedYearPrice)
    private val tvYearDiscountPrice get() = requireView().findViewById<TextView>(R.id.tvYearDiscountPrice)
    private val tvYearPrice get() = requireView().findViewById<TextView>(R.id.tvYearPrice)
    private val contentLayout get() = requireView().findViewById<ViewGroup>(R.id.contentLayout)
    private val sbsPromo get() = requireView().findViewById<ConstraintLayout>(R.id.sbsPromo)
    private val ivBefore get() = requireView().findViewById<ImageView>(R.id.ivBefore)
    private val ivAfter get() = requireView().findViewById<ImageView>(R.id.ivAfter)
    /**
     * These extension versions search only inside the receiver, so sbsPromo.ivBefore resolves
     * within the promo layout.
     */
    private val View.ivBefore get() = findViewById<ImageView>(R.id.ivBefore)
    private val View.ivAfter get() = findViewById<ImageView>(R.id.ivAfter)
    private val View.guideline get() = findViewById<View>(R.id.guideline)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            R.style.CleanDialogTheme_SlideUpDown
        )

        val context = requireContext()
        preferences = AppPreferences(context)
        // Discounts apply if either the app-state test flag or the launch argument is set.
        discountsEnabled = requireActivity().getAppState().isTestDiscountEnabled || arguments?.getBoolean("DISCOUNT") == true
        // The flag is stored as soon as the screen is created, whether or not anything is bought.
        preferences.setSubscriptionShown(true)
        // This subscription is made before any view exists; onProductsLoaded still stores the
        // plans, and updatePrices skips drawing until onViewCreated calls it again.
        createDisposable.add(
            BillingRepository.requireValue().observeProducts()
                .doOnNext(::onProductsLoaded)
                .doOnError(::onProductsError)
                .subscribe()
        )

        // Every non-"free" status is treated as a bought plan id, and each such emission opens a
        // congratulations dialog.
        createDisposable.add(
            BillingRepository.requireValue().observeIsSubscribed()
                .filter { it != "free" }
                .doOnNext(::onPurchaseSucceeded)
                .subscribe()
        )

        val shakeRotate = AnimationUtils.loadAnimation(context, R.anim.shake_rotate)
        val shakeScale = AnimationUtils.loadAnimation(context, R.anim.shake_scale)
        val shakeTranslate = AnimationUtils.loadAnimation(context, R.anim.shake_translate)
        shakeSet = arrayOf(shakeRotate, shakeScale, shakeTranslate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnSubscribe.setOnClickListener(::onSubscribeClick)
        btnClose.setOnClickListener(::onCloseClick)

        btnYear.setOnClickListener(::onAnnualSelected)
        btnMonth.setOnClickListener(::onMonthlySelected)

        btnRestore.setOnClickListener(::onRestoreClick)
        btnMoreInfo.setOnClickListener(::onToggleMoreInfo)
        tvMoreInfo.setOnClickListener(::onHideMoreInfo)

        // The year button is highlighted at start, as selectedPeriod begins as ANNUAL.
        btnYear.isSelected = true

        // With an initial delay of 0 the button shakes at once, then every 3 seconds on the main
        // thread.
        resumeDisposable.add(
            Observable.interval(0, 3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnNext(::onShakeTick)
                .subscribe()
        )

        // updatePrices here draws any plans that were loaded before the view existed.
        setupPromoSlider()
        updatePrices()
    }


    /**
     * Matching is by exact SKU id, and unknown ids are ignored. A product absent from the list
     * keeps the previous value of its field. With discounts on, "annual_discount_plan" fills
     * annualPlan and "annual_plan" fills regularAnnualPlan; with them off, "annual_plan" fills
     * annualPlan.
     */
    private fun onProductsLoaded(products: List<SkuDetailsCopy>) {
        products.forEach { sku ->
            if (sku.sku == "monthly_plan") {
                monthlyPlan = sku
            }
            if (discountsEnabled) {
                if (sku.sku == "annual_discount_plan") {
                    annualPlan = sku
                }
                if (sku.sku == "lifetime_discount_plan") {
                    lifetimePlan = sku
                }
                if (sku.sku == "annual_plan") {
                    regularAnnualPlan = sku
                }
                if (sku.sku == "lifetime_plan") {
                    regularLifetimePlan = sku
                }
            } else {
                if (sku.sku == "annual_plan") {
                    annualPlan = sku
                }
                if (sku.sku == "lifetime_plan") {
                    lifetimePlan = sku
                }
            }
        }
        SpectrLog.info("Products received $products")
        updatePrices()
    }

    private fun onProductsError(error: Throwable) {
        SpectrLog.errorWithCause("Error on products receive", error)
    }

    /**
     * The id comes from the non-"free" filter in onCreate.
     */
    private fun onPurchaseSucceeded(productId: String?) {
        showCongratulations(productId!!)
    }

    @SuppressLint("SetTextI18n")
    private fun updatePrices() {
        // Products can be delivered while no view exists; the prices are drawn later from
        // onViewCreated.
        if (view == null) {
            return
        }

        if (discountsEnabled) {
            // discounted annual price, regular annual price struck through
            monthlyPlan?.let {
                // Micros become whole currency units, e.g. 4_990_000 gives 4.99, and a literal "$"
                // is put in front.
                val price = it.priceAmountMicros/1000_000f
                tvMonthPrice.text = "$$price"
            }
            annualPlan?.let {
                // This is the annual price per month, still in micros, so it can be set against
                // the monthly micros (4_990_000 if no monthly plan is loaded). Example: 29_990_000
                // / 12 ≈ 2_499_167; divided by 4_990_000 ≈ 0.5008; the discount is ≈ 0.4992, which
                // toInt truncates to 49.
                val price = it.priceAmountMicros/12f
                val discount = 1 - price/(monthlyPlan?.priceAmountMicros ?: 4_990_000L)
                val discountPercent = (discount * 100).toInt()
                // The regular annual price is shown struck through; the text is null if that plan
                // has not loaded.
                tvDiscountedYearPrice.text = regularAnnualPlan?.price
                tvDiscountedYearPrice.paintFlags = tvDiscountedYearPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tvYearDiscountPrice.text = it.price
                tvYearDiscountPrice.visibility = View.VISIBLE
                // tvYearPrice carries the "save N%" label here, not a price.
                tvYearPrice.text = getString(R.string.save, "$discountPercent%")
            }

        } else {
            // display common prices
            monthlyPlan?.let {
                val price = it.priceAmountMicros/1000_000f
                tvMonthPrice.text = "$$price"
            }
            annualPlan?.let {
                val price = it.priceAmountMicros/12f
                val discount = 1 - price/ (monthlyPlan?.priceAmountMicros ?: 4_990_000L)
                val discountPercent = (discount * 100).toInt()
                // Without discounts the same view shows the plain annual price, and the separate
                // discount-price view is hidden.
                tvDiscountedYearPrice.text = it.price
                tvYearPrice.text = getString(R.string.save, "$discountPercent%")
                tvYearDiscountPrice.visibility = View.GONE
            }
        }
    }

    private fun showCongratulations(plan: String) {
        context?.let { context ->
            val message = if (plan == "lifetime") {
                context.getString(R.string.intapp_congratulations, PlanHelper.getPlanName(context, plan))
            } else {
                context.getString(R.string.subscription_congratulations, PlanHelper.getPlanName(context, plan))
            }
            InfoDialog.newBuilder()
                .message(message)
                .buttonTextRes(R.string.ok)
                .titleRes(R.string.congratulations)
                .showIn(childFragmentManager)
                .result
                .doOnSuccess { buttonId ->
                    // result code of the dialog's button
                    if (buttonId == 100) {
                        // Only button id 100 closes the screen and emits the result; any other
                        // result leaves it open.
                        dismiss()
                        emitResult(Unit)
                    }
                }
                .ignoreElement()
                .doOnError(::onCongratulationsError)
                .subscribe()
        }
    }

    private fun onCongratulationsError(error: Throwable) {
        SpectrLog.errorWithCause("Error on show Congratulation message", error)
    }

    private fun onSubscribeClick(view: View) {
        // If the chosen plan has not loaded yet, plan is null and the click does nothing.
        val plan = when (selectedPeriod) {
            Period.MONTHLY -> monthlyPlan
            Period.ANNUAL -> annualPlan
            Period.LIFETIME -> lifetimePlan
        }
        plan?.let {
            // Success here only logs; the purchased state reaches the screen through
            // observeIsSubscribed in onCreate.
            resumeDisposable.add(
                BillingManager.getInstance()
                    .purchaseSku(requireActivity(), it.sku)
                    .doOnSuccess(::onBillingFlowComplete)
                    .doOnError(::onSubscriptionError)
                    .subscribe()
            )
        }
    }

    private fun onBillingFlowComplete(skuDetailsCopy: String?) {
        SpectrLog.info("On billing flow complete on $skuDetailsCopy")
    }

    private fun onSubscriptionError(error: Throwable) {
        SpectrLog.errorWithCause("Error on subscription flow", error)
    }


    private fun onCloseClick(view: View) {
        // Closing emits the same Unit result as a completed purchase, so the caller gets the same
        // value either way.
        dismiss()
        emitResult(Unit)
    }

    /**
     * The other button is cleared first, and ivSelection is re-anchored to btnYear's top and end;
     * the clicked button's selected state is flipped, not simply set.
     */
    private fun onAnnualSelected(view: View) {
        btnMonth.isSelected = false
        selectedPeriod = Period.ANNUAL
        ivSelection.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topToTop = R.id.btnYear
            endToEnd = R.id.btnYear
        }
        view.isSelected = !view.isSelected
    }

    private fun onMonthlySelected(view: View) {
        btnYear.isSelected = false
        selectedPeriod = Period.MONTHLY
        ivSelection.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topToTop = R.id.btnMonth
            endToEnd = R.id.btnMonth
        }
        view.isSelected = !view.isSelected
    }

    private fun onRestoreClick(view: View) {
        // The store is disconnected, and the alert is shown only while the fragment is still
        // attached.
        store.disconnect()
        if(isAdded) {
            AlertHelper.showAlert(requireActivity(), getString(R.string.restore_complete))
        }
    }

    private fun onToggleMoreInfo(view: View) {
        // The delayed transition has to start before the visibility and text change so that those
        // changes animate.
        TransitionManager.beginDelayedTransition(contentLayout, transition)
        // btnMoreInfo.isSelected holds whether the panel is open.
        setMoreInfoVisible(!btnMoreInfo.isSelected)
    }

    private fun onHideMoreInfo(view: View) {
        TransitionManager.beginDelayedTransition(contentLayout, transition)
        setMoreInfoVisible(false)
    }

    private fun onShakeTick(tick: Long) {
        // The index cycles 1, 2, 0, 1, …
        if(++shakeIndex == 3) {
            shakeIndex = 0
        }
        btnSubscribe.startAnimation(shakeSet[shakeIndex])
    }

    private fun setMoreInfoVisible(visible: Boolean) {
        // Asking for the state the panel is already in does nothing, so a hide on a closed panel
        // is a no-op.
        if (btnMoreInfo.isSelected == visible) {
            return
        }
        btnMoreInfo.isSelected = visible
        tvMoreInfo.visibility = if (btnMoreInfo.isSelected) View.VISIBLE else View.GONE
        btnMoreInfo.isSelected
        if(tvMoreInfo.visibility == View.VISIBLE) {
            btnMoreInfo.setText(R.string.less_info)
        } else {
            btnMoreInfo.setText(R.string.more_info)
        }
    }

    private fun scheduleSlides(promoSubscriptions: PromoSubscriptions) {
        // swapDelay is in seconds.
        val swapDelay: Long = promoSubscriptions.swapDelay.toLong()
        var operation = Completable.complete()

        // Builds one chain in which slide 0 shows on subscribe and each later slide after a
        // further swapDelay. Example with 3 slides and 5 s: slides at 0, 5 and 10 s, a final 5 s
        // wait, then repeat brings slide 0 back at 15 s. With no slides only the wait repeats.
        for(i in 0..promoSubscriptions.resources.size-1) {
            if(i == 0) {
                operation = operation.doOnComplete {
                    showSlideNow(promoSubscriptions, i)
                }
            } else {
                operation = operation.andThen(
                    Completable.timer(swapDelay, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnComplete {
                        showSlideDelayed(promoSubscriptions, i)
                    })
            }
        }

        // repeat resubscribes the whole chain, including the immediate first slide.
        operation = operation.andThen(
            Completable.timer(swapDelay, TimeUnit.SECONDS, AndroidSchedulers.mainThread()))
            .repeat()

        resumeDisposable.add(operation.subscribe())
    }

    private fun showSlideNow(promoSubscriptions: PromoSubscriptions, i: Int) {
        loadSlideImages(promoSubscriptions.resources[i].before, promoSubscriptions.resources[i].after)
    }

    private fun showSlideDelayed(promoSubscriptions: PromoSubscriptions, i: Int) {
        loadSlideImages(promoSubscriptions.resources[i].before, promoSubscriptions.resources[i].after)
    }

    private fun loadSlideImages(before: String, after: String) {
        // Both images load into the views inside sbsPromo and cross-fade over the previous slide.
        Glide.with(requireContext())
            .load(before)
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(sbsPromo.ivBefore)

        Glide.with(requireContext())
            .load(after)
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(sbsPromo.ivAfter)
    }

    private fun setupPromoSlider() {
        // Both images are given the full screen width in pixels, whatever the guideline split.
        ivBefore.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = resources.displayMetrics.widthPixels
        }
        ivAfter.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = resources.displayMetrics.widthPixels
        }

        // Remote-config promos are requested only after sbsPromo's first layout, and the slides
        // are scheduled from their result.
        resumeDisposable.add(
            sbsPromo.doOnLayoutOnce()
                .ignoreElements()
                .andThen(RemoteConfig.promoSubscriptions())
                .doOnSuccess(::onPromoLoaded)
                .subscribe()
        )

        // dragging moves the before/after split, releasing snaps it back to the middle
        sbsPromo.setOnTouchListener(object : View.OnTouchListener {
            // Holds the last seen x for the current gesture, so each move uses only the change
            // since the previous event.
            private var lastX = 0f

            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        var deltaX = event.x - lastX
                        lastX = event.x

                        // The pixel delta becomes a fraction of the screen width, the same unit as
                        // guidePercent; e.g. 108 px on a 1080 px screen gives 0.1.
                        deltaX = deltaX/resources.displayMetrics.widthPixels


                        sbsPromo.guideline.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            // The split is clamped to 0.15–0.85; e.g. 0.8 plus 0.1 gives 0.85.
                            if(guidePercent + deltaX < 0.15) {
                                guidePercent = 0.15f
                            } else if(guidePercent + deltaX > 0.85) {
                                guidePercent = 0.85f
                            } else {
                                guidePercent += deltaX
                            }
                        }
                    }
                    // On release or cancel the split animates back to 0.5, overshooting a little.
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        val autoTransition = AutoTransition()
                        autoTransition.interpolator = OvershootInterpolator()
                        TransitionManager.beginDelayedTransition(sbsPromo, autoTransition)
                        sbsPromo.guideline.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            guidePercent = 0.5f
                        }
                    }
                }
                // Returning true consumes every event, including ACTION_DOWN, so the later moves
                // and the release keep coming to this listener.
                return true
            }

        })
    }

    private fun onPromoLoaded(promoSubscriptions: PromoSubscriptions) {
        scheduleSlides(promoSubscriptions)
    }

    override fun isDisposeEnabled(): Boolean {
        return false
    }
}
