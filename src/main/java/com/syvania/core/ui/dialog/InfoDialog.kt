/*
 * Builds a frameless dialog whose icon, title, message, buttons, switch and close icon are each
 * filled from stored fields or hidden, then reports which control was tapped. A caller gets a
 * Builder from newBuilder, which creates a fresh InfoDialog and writes straight into its fields,
 * then calls show to attach it to a FragmentManager. onViewCreated reads those fields once, so
 * they must be set before the view is created. Taps go through onClick, which emits one code on
 * clickObservable and dismisses the dialog.
 */
package com.syvania.core.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syvania.core.LayoutIds
import com.syvania.core.StyleIds
import com.syvania.core.TextIds
import com.syvania.core.ViewIds
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class InfoDialog : DialogFragment(), View.OnClickListener {

    @DrawableRes
    private var iconRes: Int = 0
    private var titleText: String? = null

    @StringRes
    private var titleRes: Int = 0

    private var messageText: String? = null
    @StringRes
    private var messageRes: Int = 0

    private var positiveText: String? = null
    @StringRes
    private var positiveRes: Int = 0

    @StringRes
    private var switchTextRes: Int = 0

    private var negativeText: String? = null
    @StringRes
    private var negativeRes: Int = 0

    private var showCloseButton: Boolean = false

    @FontRes
    private var fontRes: Int = 0

    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    private var switchText: String? = null

    private var compact: Boolean = false

    /**
     * A SingleSubject settles on its first value, so later onSuccess calls do not reach
     * subscribers and each dialog reports at most one click code.
     */
    private val clickSubject = SingleSubject.create<Int>()

    val clickObservable: Single<Int>
        get() = clickSubject

    override fun onClick(v: View) {

        // 100 = positive, 200 = negative or any other view, 0 = close
        when {
            v.id == ViewIds.positive -> clickSubject.onSuccess(100)
            v.id == ViewIds.negative -> clickSubject.onSuccess(200)
            v.id == ViewIds.close -> clickSubject.onSuccess(0)
            else -> clickSubject.onSuccess(200)
        }

        // The code is emitted before dismiss, so subscribers get it even though the dialog closes
        // right after.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the platform dialog frame, so the inflated layout and the given
        // style draw the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleIds.styleDefault)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // compact picks the overlay layout instead of the standard dialog layout, and
        // onViewCreated then adjusts that layout further.
        return inflater.inflate(
            if (compact) LayoutIds.layoutOverlay else LayoutIds.layoutDialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (compact) {
            requireView().findViewById<FrameLayout>(ViewIds.frame)
                .setBackgroundResource(TextIds.transparent)
            // The cast assumes the root's parent is a FrameLayout; with any other parent this line
            // throws ClassCastException.
            val layoutParams =
                requireView().findViewById<ConstraintLayout>(ViewIds.root).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.setMargins(0, 0, 0, 0)
        }

        // Zero means no custom font; otherwise one typeface goes to the title, the message and
        // both buttons, but not to the switch text.
        if (fontRes != 0) {
            val context = requireContext()
            val font = ResourcesCompat.getFont(context, fontRes)
            requireView().findViewById<TextView>(ViewIds.title).typeface = font
            requireView().findViewById<TextView>(ViewIds.message).typeface = font
            requireView().findViewById<TextView>(ViewIds.positive).typeface = font
            requireView().findViewById<TextView>(ViewIds.negative).typeface = font
        }

        // A zero icon resource sets the icon to GONE, which takes it out of the layout instead of
        // leaving an empty ImageView that takes up space.
        if (iconRes != 0) {
            requireView().findViewById<ImageView>(ViewIds.icon).setImageResource(iconRes)
        } else {
            requireView().findViewById<ImageView>(ViewIds.icon).visibility = View.GONE
        }

        when {
            // Each of these blocks uses the same precedence: a non-empty string wins over a
            // resource id, a non-zero id comes next, and otherwise the view is hidden; for
            // example, titleText "" with titleRes 0 hides the title.
            !titleText.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.title).text =
                titleText
            titleRes != 0 -> requireView().findViewById<TextView>(ViewIds.title).setText(titleRes)
            else -> requireView().findViewById<TextView>(ViewIds.title).visibility = View.GONE
        }

        when {
            !messageText.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.message).text =
                messageText
            messageRes != 0 -> requireView().findViewById<TextView>(ViewIds.message)
                .setText(messageRes)
            else -> requireView().findViewById<TextView>(ViewIds.message).visibility = View.GONE
        }

        when {
            !positiveText.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.positive).text =
                positiveText
            positiveRes != 0 -> requireView().findViewById<TextView>(ViewIds.positive)
                .setText(positiveRes)
            else -> requireView().findViewById<TextView>(ViewIds.positive).visibility = View.GONE
        }

        when {
            !negativeText.isNullOrEmpty() -> requireView().findViewById<TextView>(ViewIds.negative).text =
                negativeText
            negativeRes != 0 -> requireView().findViewById<TextView>(ViewIds.negative)
                .setText(negativeRes)
            else -> requireView().findViewById<TextView>(ViewIds.negative).visibility = View.GONE
        }

        when {
            !switchText.isNullOrEmpty() -> requireView().findViewById<SwitchCompat>(ViewIds.switchView).text =
                switchText
            switchTextRes != 0 -> requireView().findViewById<SwitchCompat>(ViewIds.switchView)
                .setText(switchTextRes)
            else -> requireView().findViewById<SwitchCompat>(ViewIds.switchView).visibility =
                View.GONE
        }

        if (showCloseButton) {
            requireView().findViewById<ImageView>(ViewIds.close).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.close).visibility = View.GONE
        }

        // Registering the root means a tap anywhere on the dialog background counts as a click,
        // which onClick maps to 200 before dismissing.
        requireView().findViewById<ConstraintLayout>(ViewIds.root).setOnClickListener(this)

        requireView().findViewById<TextView>(ViewIds.positive).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.negative).setOnClickListener(this)

        requireView().findViewById<ImageView>(ViewIds.close).setOnClickListener(this)

        // The stored listener is passed through unchanged; if it is null, the switch still toggles
        // but notifies no one.
        requireView().findViewById<SwitchCompat>(ViewIds.switchView)
            .setOnCheckedChangeListener(checkedListener)
    }

    /**
     * Builder for [InfoDialog] fragment.
     */
    inner class Builder {

        /**
         * Each setter writes into the enclosing dialog and returns the Builder so calls can chain;
         * setting a resource id leaves any text field alone, and a non-empty text still wins in
         * onViewCreated.
         */
        fun setMessage(@StringRes messageRes: Int): Builder {
            this@InfoDialog.messageRes = messageRes
            return this
        }

        fun setTitle(@StringRes titleRes: Int): Builder {
            this@InfoDialog.titleRes = titleRes
            return this
        }

        /**
         * Shows the [InfoDialog].
         */
        fun show(fragmentManager: FragmentManager): InfoDialog {
            // The tag is the class's simple name, so every InfoDialog is added under that same
            // tag.
            this@InfoDialog.show(fragmentManager, InfoDialog::class.java.simpleName)
            return this@InfoDialog
        }
    }

    companion object {

        fun newBuilder(): Builder {
            // Each call creates a new InfoDialog, and the returned Builder only ever configures
            // that one instance.
            return InfoDialog().Builder()
        }
    }

}
