/*
 * Shows a frameless dialog for typing a support message and reports the outcome through a
 * MaybeSubject exposed as input. While the view exists, a text-change stream on the message field
 * enables the positive button only when the text is non-empty. A positive click emits the current
 * text, any other click completes the Maybe with no value, and every click then dismisses the
 * dialog.
 */
package io.meltelor.spectr.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syvania.core.utils.rx.TextChangeObservable
import io.reactivex.Maybe
import io.reactivex.disposables.SerialDisposable
import io.reactivex.subjects.MaybeSubject
import io.meltelor.spectr.R
import io.meltelor.spectr.ViewIds

class SupportMessageDialog : DialogFragment(), View.OnClickListener {

  companion object {
    fun show(fragmentManager: FragmentManager): SupportMessageDialog {
      val instance = SupportMessageDialog()
      instance.show(fragmentManager, SupportMessageDialog::class.java.simpleName)
      return instance
    }
  }

  private val inputSubject = MaybeSubject.create<String>()
  val input: Maybe<String>
    get() = inputSubject

  /**
   * Holds the single text-change subscription, which onDestroyView disposes together with the
   * view.
   */
  private val disposables = SerialDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_FRAME, R.style.CleanDialogTheme)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_support_message, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    disposables.dispose()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    disposables.set(TextChangeObservable.create(view.findViewById<TextView>(ViewIds.tvMessage))
        .doOnNext(this::updateButtonEnabled)
        .subscribe())

    view.findViewById<View>(ViewIds.tvPositive).setOnClickListener(this)
    view.findViewById<View>(ViewIds.tvNegative).setOnClickListener(this)
    view.findViewById<View>(ViewIds.ivBadge).setOnClickListener(this)

  }

  private fun updateButtonEnabled(it: CharSequence) {
    // view!! needs the view to exist; it does for as long as the subscription made in
    // onViewCreated is live.
    view!!.findViewById<View>(ViewIds.tvPositive).isEnabled = it.isNotEmpty()
  }


  override fun onClick(view: View) {
    when (view.id) {
      R.id.btnPositive -> {
        // this.view is the dialog root that holds the message field, not the clicked view passed
        // in as the parameter.
        inputSubject.onSuccess(this.view!!.findViewById<TextView>(ViewIds.tvMessage).text.toString())

      }
      R.id.btnNegative -> {
        inputSubject.onComplete()
      }
      else -> inputSubject.onComplete()
    }
    dismiss()
  }
}
