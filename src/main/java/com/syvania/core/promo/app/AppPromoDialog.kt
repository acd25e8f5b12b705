/*
 * Shows a promo dialog whose layout, image, texts and close button come from fields set through
 * the inner Builder, and reports the button pressed as an Int result. newBuilder creates the
 * dialog and returns a Builder bound to it, whose setters write straight into the dialog's fields.
 * show attaches the dialog under a fixed tag unless one is already there. onViewCreated turns the
 * fields into views, and onClick emits 100 for the positive button, 0 otherwise, then dismisses.
 */
package com.syvania.core.promo.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.syvania.core.LayoutIds
import com.syvania.core.StyleIds
import com.syvania.core.ViewIds
import com.syvania.core.ui.fragment.ObservableDialogFragment
import io.reactivex.Single

class AppPromoDialog : ObservableDialogFragment<Int>(), View.OnClickListener {

    // region - Variables
    @LayoutRes private var layoutRes: Int = 0
    /**
     * Each text has a String form and a resource form. A non-empty String wins over the resource,
     * and 0 means no resource.
     */
    private var title: String? = null
    @StringRes private var titleRes: Int = 0
    private var message: String? = null
    @StringRes private var messageRes: Int = 0
    @DrawableRes private var iconRes: Int = 0
    private var imageUrl: String? = null
    private var positiveText: String? = null
    @StringRes private var positiveTextRes: Int = 0
    private var showClose = false
    /**
     * Read by the no-argument show, whose !! throws when setFragmentManager was never called.
     */
    private var fragmentManager: FragmentManager? = null
    // endregion

    // region - Publisher Methods
    override fun onClick(v: View) {
        when(v.id) {
            ViewIds.positiveButton -> emitResult(100)
            // The close button and any other clicked view both yield 0, so only the positive
            // button gives a distinct result.
            ViewIds.closeButton -> emitResult(0)
            else -> emitResult(0)
        }
        dismiss()
    }
    // endregion

    // region - Fragment Life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME leaves all framing to the inflated layout, with StyleIds.styleDefault as
        // the theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleIds.styleDefault)
        // The builder's settings are plain fields, so the instance is kept over configuration
        // changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layoutRes of 0 means the builder set none, so LayoutIds.layoutLoading is inflated
        // instead.
        val layout = if (layoutRes != 0) layoutRes else LayoutIds.layoutLoading
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when {
            // imageUrl takes precedence over iconRes; with neither set, the image view is left
            // untouched.
            !imageUrl.isNullOrEmpty() -> Glide.with(requireContext()).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(requireView().findViewById<ImageView>(ViewIds.imageView))
            iconRes != 0 -> Glide.with(requireContext()).load(iconRes).transition(DrawableTransitionOptions.withCrossFade()).into(requireView().findViewById<ImageView>(ViewIds.imageView))
        }

        when {
            // For example, a null title with a nonzero titleRes shows the resource text, and both
            // unset hides the title view. The message and the positive button follow the same
            // rule.
            !title.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.titleView).text = title
            titleRes != 0 -> requireView().findViewById<TextView>(ViewIds.titleView).setText(titleRes)
            else -> requireView().findViewById<TextView>(ViewIds.titleView).visibility = View.GONE
        }

        when {
            !message.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.messageView).text = message
            messageRes != 0 -> requireView().findViewById<TextView>(ViewIds.messageView).setText(messageRes)
            else -> requireView().findViewById<TextView>(ViewIds.messageView).visibility = View.GONE
        }

        when {
            !positiveText.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.positiveButton).text = positiveText
            positiveTextRes != 0 -> requireView().findViewById<TextView>(ViewIds.positiveButton).setText(positiveTextRes)
            else -> requireView().findViewById<TextView>(ViewIds.positiveButton).visibility = View.GONE
        }

        // The close button shows only after setShowClose(true); by default it is hidden.
        if (showClose) {
            requireView().findViewById<ImageView>(ViewIds.closeButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.closeButton).visibility = View.GONE
        }

        // Listeners are attached even to GONE views, so every layout used must contain
        // positiveButton and closeButton, or these lookups fail with a NullPointerException.
        requireView().findViewById<TextView>(ViewIds.positiveButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.closeButton).setOnClickListener(this)
    }
    // endregion

    // region - Builder Class
    inner class Builder {
        /**
         * Each setter writes straight into the enclosing dialog's fields and returns this Builder
         * for chaining.
         */
        fun setLayoutRes(@LayoutRes value: Int): Builder {
            layoutRes = value
            return this
        }

        fun setTitleRes(@StringRes value: Int): Builder {
            titleRes = value
            return this
        }

        fun setMessageRes(@StringRes value: Int): Builder {
            messageRes = value
            return this
        }

        fun setIconRes(value: Int): Builder {
            iconRes = value
            return this
        }

        fun setShowClose(value: Boolean): Builder {
            showClose = value
            return this
        }

        fun setPositiveTextRes(@StringRes value: Int): Builder {
            positiveTextRes = value
            return this
        }

        fun setFragmentManager(value: FragmentManager): Builder {
            fragmentManager = value
            return this
        }

        /**
         * Shows in the fragment manager set on this builder; the result is the dialog's click code.
         */
        fun show(): Single<Int> = show(fragmentManager!!).observable

        /**
         * Reuses a dialog already registered under the class-name tag. If one is attached, a
         * second show returns that dialog and this builder's instance is never shown.
         */
        fun show(fragmentManager: FragmentManager): AppPromoDialog {
            val tag = AppPromoDialog::class.java.simpleName
            var dialog = fragmentManager.findFragmentByTag(tag) as? AppPromoDialog

            if (dialog == null) {
                dialog = this@AppPromoDialog
                dialog.show(fragmentManager, tag)
            }

            return dialog
        }
    }
    // endregion

    companion object {
        /**
         * Each call builds a fresh dialog. Builder settings are plain fields, not arguments; the
         * instance is retained, so they outlast a configuration change.
         */
        fun newBuilder(): Builder = AppPromoDialog().Builder()
    }
}
