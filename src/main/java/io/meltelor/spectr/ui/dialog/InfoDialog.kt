/*
 * Shows a frameless info dialog with an icon, title, message, two buttons, a switch and a badge,
 * filled from private fields that an inner Builder sets on a new instance before showIn adds it to
 * a FragmentManager. onViewCreated reads those fields each time it builds the view: a non-empty
 * string wins over a nonzero resource id, and a view with neither is hidden. Button clicks go to a
 * SingleSubject exposed as result, so a caller subscribes to result on the instance that showIn
 * returns and gets one Int code. The bottomSheet flag picks the layout and pins the dialog to the
 * bottom with no margins.
 */
package io.meltelor.spectr.ui.dialog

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
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds

class InfoDialog : DialogFragment(), View.OnClickListener {

  companion object {
    /**
     * The builder writes straight into the fields of a fresh dialog, so everything must be set
     * before showIn; onViewCreated reads the fields for each view it makes.
     */
    fun newBuilder(): Builder = InfoDialog().Builder()
  }

  @DrawableRes
  private var iconRes: Int = 0
  private var title: String? = null
  @StringRes
  private var titleRes: Int = 0
  private var message: String? = null
  @StringRes
  private var messageRes: Int = 0
  private var buttonText: String? = null
  @StringRes
  private var buttonTextRes: Int = 0
  @StringRes
  private var switchTextRes: Int = 0
  private var switchText: String? = null
  /**
   * Passed as is to the switch in onViewCreated; null leaves the switch with no checked-change
   * listener.
   */
  private var checkedListener: CompoundButton.OnCheckedChangeListener? = null
  private var negativeText: String? = null
  @StringRes
  private var negativeTextRes = 0
  private var showBadge: Boolean = false
  /**
   * Read twice: in onCreateView to choose the layout, and in onViewCreated to clear the root
   * background and move the dialog body.
   */
  private var bottomSheet = false

  /**
   * A SingleSubject emits at most one value, so any onSuccess after the first is ignored, and a
   * subscriber that arrives after the click still receives the stored code.
   */
  private val resultSubject = SingleSubject.create<Int>()

  /**
   * Typed as Single, so callers of this property see no onSuccess to call.
   */
  val result: Single<Int>
    get() = resultSubject

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_FRAME, R.style.CleanDialogTheme)
    // The builder's fields and the result's subscriber live in this instance: it is kept over a
    // turn, and one restored without them (the process was ended) goes.
    retainInstance = true
    if (savedInstanceState != null) dismiss()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(if (bottomSheet) R.layout.dialog_info_bottom_sheet
    else R.layout.dialog_info, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (bottomSheet) {
      // A transparent root plus bottom gravity and zero margins puts the dialog body flush at the
      // screen bottom; the cast requires layoutDialog to sit in a FrameLayout.
      view.findViewById<FrameLayout>(ViewIds.layoutRoot).setBackgroundResource(R.color.transparent)
      val lp = view.findViewById<View>(ViewIds.layoutDialog).layoutParams as FrameLayout.LayoutParams
      lp.gravity = Gravity.BOTTOM
      lp.setMargins(0, 0, 0, 0)
    }
    if (iconRes != 0) view.findViewById<ImageView>(ViewIds.ivIcon).setImageResource(iconRes)
    else view.findViewById<ImageView>(ViewIds.ivIcon).visibility = View.GONE
    // Example: title = "" with titleRes = 0 hides the title, while title = "" with a nonzero
    // titleRes shows that resource, because isNullOrEmpty treats empty like null.
    if (!title.isNullOrEmpty()) view.findViewById<TextView>(ViewIds.tvTitle).text = title
    else if (titleRes != 0) view.findViewById<TextView>(ViewIds.tvTitle).setText(titleRes)
    else view.findViewById<TextView>(ViewIds.tvTitle).visibility = View.GONE
    if (!message.isNullOrEmpty()) view.findViewById<TextView>(ViewIds.tvMessage).text = message
    else if (messageRes != 0) view.findViewById<TextView>(ViewIds.tvMessage).setText(messageRes)
    else view.findViewById<TextView>(ViewIds.tvMessage).visibility = View.GONE
    if (!buttonText.isNullOrEmpty()) view.findViewById<TextView>(ViewIds.tvPositive).text = buttonText
    else if (buttonTextRes != 0) view.findViewById<TextView>(ViewIds.tvPositive).setText(buttonTextRes)
    else view.findViewById<TextView>(ViewIds.tvPositive).visibility = View.GONE
    if (!negativeText.isNullOrEmpty()) view.findViewById<TextView>(ViewIds.tvNegative).text = negativeText
    else if (negativeTextRes != 0) view.findViewById<TextView>(ViewIds.tvNegative).setText(negativeTextRes)
    else view.findViewById<TextView>(ViewIds.tvNegative).visibility = View.GONE
    if (!switchText.isNullOrEmpty()) view.findViewById<SwitchCompat>(ViewIds.switchOption).text = switchText
    else if (switchTextRes != 0) view.findViewById<SwitchCompat>(ViewIds.switchOption).setText(switchTextRes)
    else view.findViewById<SwitchCompat>(ViewIds.switchOption).visibility = View.GONE

    // The badge is shown or hidden only by the flag; it has no text or resource to check.
    if (showBadge) view.findViewById<View>(ViewIds.ivBadge).visibility = View.VISIBLE
    else view.findViewById<View>(ViewIds.ivBadge).visibility = View.GONE

    // Clicks on the dialog body also reach onClick, which ignores them.
    view.findViewById<View>(ViewIds.layoutDialog).setOnClickListener(this)
    view.findViewById<View>(ViewIds.tvPositive).setOnClickListener(this)
    view.findViewById<View>(ViewIds.tvNegative).setOnClickListener(this)
    view.findViewById<View>(ViewIds.ivBadge).setOnClickListener(this)
    view.findViewById<SwitchCompat>(ViewIds.switchOption).setOnCheckedChangeListener(checkedListener)
  }


  // Result codes: 100 = positive, 200 = negative, 0 = closed
  override fun onClick(view: View) {
    // The ViewIds views the listeners are on carry these R.id values.
    when (view.id) {
      R.id.btnPositive -> {
        resultSubject.onSuccess(100)
      }
      R.id.btnNegative -> {
        resultSubject.onSuccess(200)
      }
      R.id.btnClose -> resultSubject.onSuccess(0)
      else -> return
    }
    // Dismisses after every button click, so each shown dialog emits one code.
    dismiss()
  }

  /**
   * Each setter writes straight into the enclosing dialog and returns the Builder for chaining;
   * the Builder keeps no state of its own, so a call made after showIn changes a field that takes
   * effect only when the view is built again.
   */
  inner class Builder {
    fun titleRes(@StringRes titleRes: Int): Builder {
      this@InfoDialog.titleRes = titleRes
      return this
    }


    fun message(message: String): Builder {
      this@InfoDialog.message = message
      return this
    }

    fun messageRes(@StringRes messageRes: Int): Builder {
      this@InfoDialog.messageRes = messageRes
      return this
    }

    fun buttonTextRes(@StringRes buttonTextRes: Int): Builder {
      this@InfoDialog.buttonTextRes = buttonTextRes
      return this
    }

    fun negativeTextRes(@StringRes negativeTextRes: Int): Builder {
      this@InfoDialog.negativeTextRes = negativeTextRes
      return this
    }


    fun showBadge(showBadge: Boolean): Builder {
      this@InfoDialog.showBadge = showBadge
      return this
    }

    /**
     * The tag is the simple class name, so dialogs shown at the same time share one tag; the
     * returned instance is where a caller subscribes to result.
     */
    fun showIn(fragmentManager: FragmentManager): InfoDialog {
      this@InfoDialog.show(fragmentManager, InfoDialog::class.java.simpleName)
      return this@InfoDialog
    }
  }

}
