/*
 * Shows a modal, non-cancellable alert with a single OK button over the given activity, and shows
 * nothing if the activity is already finishing; the default OK listener does nothing, so the
 * button only closes the dialog.
 */
package com.syvania.core.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.syvania.core.Strings

object AlertHelper {

    fun showAlert(
        context: Activity,
        message: String,
        onClickOkay: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ -> }
    ) {
        if (!context.isFinishing) {
            AlertDialog.Builder(context)
                .setMessage(message)
                                .setPositiveButton(
                                    context.getString(Strings.ok), onClickOkay)
                                .setCancelable(false)
                                .create()
                                .show()
        }
    }

}
