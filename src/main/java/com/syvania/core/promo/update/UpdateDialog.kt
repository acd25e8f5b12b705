/*
 * Shows the app-update prompt as a frameless dialog fragment and reports through emitResult when
 * the user leaves it. Whether the update is mandatory is read from UpdatePreferences in onCreate
 * and applied in onViewCreated. A mandatory prompt hides the close and later buttons and cannot be
 * cancelled, which leaves only the button that opens the store listing. Every button that ends the
 * dialog dismisses it first and then emits Unit.
 */
package com.syvania.core.promo.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syvania.core.CoreLogger
import com.syvania.core.LayoutIds
import com.syvania.core.Strings
import com.syvania.core.StyleIds
import com.syvania.core.ViewIds
import com.syvania.core.storage.UpdatePreferences
import com.syvania.core.ui.fragment.ObservableDialogFragment

class UpdateDialog : ObservableDialogFragment<Unit>()
{
    companion object :
        ObservableDialogFragment.FragmentLauncher<UpdateDialog>({
            UpdateDialog().apply { arguments = it }
        }) {
        /**
         * Off the back stack: the dialog opens over the app's first screen, and closing it would
         * otherwise pop the screens stacked meanwhile.
         */
        override fun show(activity: FragmentActivity, args: Bundle): UpdateDialog =
            UpdateDialog().apply { arguments = args; show(activity.supportFragmentManager, "UpdateDialog") }
    }

    /**
     * Created in onCreate, which runs before onViewCreated reads it; reading it any earlier throws
     * because it is lateinit.
     */
    private lateinit var preferences: UpdateStorage

    private fun onCloseClicked(view: View)
    {
        CoreLogger.debug("Update. close")
        dismiss()
        // Close and later end the dialog the same way, and the result carries no choice, so
        // observers cannot tell which button ended it.
        emitResult(Unit)
    }

    private fun onLaterClicked(view: View)
    {
        CoreLogger.debug("Update. later")
        dismiss()
        emitResult(Unit)
    }

    private fun onMarketClicked(view: View)
    {
        openMarket()
    }

    private fun openMarket()
    {
        val thisActivity = requireActivity()
        // On a finishing or destroyed activity the method returns without dismissing or emitting,
        // so the dialog stays open and its observer gets no result.
        if (thisActivity.isFinishing || thisActivity.isDestroyed) {
            return
        }

        val appPackageName = thisActivity.packageName

        // The market scheme is handled by the store app. When no app handles it,
        // ActivityNotFoundException is logged and the dialog still closes and emits.
        val marketUri = Uri.parse("market://details?id=$appPackageName")
        val intent = Intent(Intent.ACTION_VIEW, marketUri)

        try {
            thisActivity.startActivity(intent)
        } catch (ex: android.content.ActivityNotFoundException) {
            CoreLogger.error("Update. failed to open Play Store")
        }

        CoreLogger.debug("Update. open market")
        dismiss()
        emitResult(Unit)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        preferences = UpdatePreferences(requireContext())

        // Set in onCreate because the dialog style must be chosen before the dialog itself is
        // created.
        setStyle(STYLE_NO_FRAME, StyleIds.styleDefault)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Content
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
                             ): View?
    {
        return inflater.inflate(LayoutIds.layoutDialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        if (preferences.isMandatory) {
            view.findViewById<TextView>(ViewIds.title).setText(Strings.titleMandatory)
            view.findViewById<View>(ViewIds.btnNegative).visibility = View.GONE
            view.findViewById<View>(ViewIds.btnClose).visibility = View.GONE
            // Back presses and outside taps no longer dismiss, so a mandatory update can end only
            // through the positive button.
            isCancelable = false
        } else {
            view.findViewById<TextView>(ViewIds.title).setText(Strings.titleOptional)
        }
        view.findViewById<TextView>(ViewIds.message).setText(Strings.message)
        view.findViewById<TextView>(ViewIds.btnNegative).setText(Strings.negativeText)
        view.findViewById<TextView>(ViewIds.btnPositive).setText(Strings.positiveText)
        // The shared layout has an option switch that this dialog never uses.
        view.findViewById<View>(ViewIds.switchOption).visibility = View.GONE

        view.findViewById<ImageView>(ViewIds.btnClose).setOnClickListener(::onCloseClicked)
        view.findViewById<TextView>(ViewIds.btnNegative).setOnClickListener(::onLaterClicked)
        view.findViewById<TextView>(ViewIds.btnPositive).setOnClickListener(::onMarketClicked)
    }
}
