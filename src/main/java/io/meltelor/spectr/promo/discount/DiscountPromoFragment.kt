/*
 * Shows a frameless discount dialog. Its Continue and Close buttons both dismiss it, emit Unit to
 * the launcher's observable and log an impression. Continue then also opens SubscriptionsFragment
 * with the DISCOUNT flag set. The Close button starts hidden and appears only when a two-second
 * main-thread timer fires.
 */
package io.meltelor.spectr.promo.discount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.syvania.core.ui.fragment.ObservableDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.ui.fragment.SubscriptionsFragment
import java.util.concurrent.TimeUnit

class DiscountPromoFragment : ObservableDialogFragment<Unit>() {

    /**
     * The result is emitted before the subscriptions screen opens, so whoever waits on this dialog
     * sees it finish first.
     */
    private fun onContinueClicked(view: View) {
        dismiss()
        emitResult(Unit)
        ShopEvents.logPromoDiscountImpression("CONTINUE")
        SubscriptionsFragment.show(requireActivity(), Bundle().apply { putBoolean("DISCOUNT", true) })
    }

    private fun onCloseClicked(view: View) {
        dismiss()
        emitResult(Unit)
        ShopEvents.logPromoDiscountImpression("CLOSE")
    }

    private fun showCloseButton() {
        // Called only by the timer in onViewCreated, on the main thread, after the view exists.
        requireView().findViewById<View>(ViewIds.btnClose).visibility = View.VISIBLE
    }

    override fun isDisposeEnabled() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CleanDialogTheme_SlideUpDown)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_promo_discount, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.btnContinue).setOnClickListener { onContinueClicked(it) }
        requireView().findViewById<ImageView>(ViewIds.btnClose).apply {
            setOnClickListener { onCloseClicked(it) }
            // Starts GONE, and only the timer below makes it visible, so Close cannot be tapped
            // during the first two seconds.
            visibility = View.GONE
        }

        // the close button only appears after a short delay
        Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { showCloseButton() }
            .subscribe()
            .also { createDisposable.add(it) }
    }

    /**
     * The factory passed to the base launcher builds the fragment and sets its arguments. show is
     * overridden to add the dialog directly through DialogFragment.show with a fixed tag.
     */
    companion object : ObservableDialogFragment.FragmentLauncher<DiscountPromoFragment>({
        DiscountPromoFragment().apply { arguments = it }
    }) {
        /**
         * Off the back stack: the promo opens over the splash, and closing it would otherwise pop
         * the store that the splash stacks meanwhile, and the subscriptions that continue opens.
         */
        override fun show(activity: FragmentActivity, args: Bundle): DiscountPromoFragment =
            DiscountPromoFragment().apply { arguments = args; show(activity.supportFragmentManager, "DiscountPromoFragment") }
    }
}
