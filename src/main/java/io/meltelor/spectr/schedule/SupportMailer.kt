/*
 * Opens the user's email app to send feedback, with app logs attached when they can be gathered.
 * sendFeedback collects the logs and turns a collection failure into an empty path, so the email
 * still goes out, just without an attachment. The email-building step then addresses the message
 * to the premium or the regular support address and appends device and app diagnostics. The
 * returned Completable always completes.
 */
package io.meltelor.spectr.schedule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.syvania.core.utils.collectLogs
import io.reactivex.Completable
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.getAppState
import java.io.File

object SupportMailer {

    /**
     * Errors raised while starting the email activity reach doOnError, which logs them, and
     * onErrorComplete then swallows them so callers never see a failure.
     */
    fun sendFeedback(context: Context, message: String): Completable {
        return collectLogs(context)
                .onErrorReturnItem("")
                .doOnSuccess {
                    sendFeedbackEmail(context, message, it)
                }
                .doOnError(this::logEmailError)
                .ignoreElement()
                .onErrorComplete()
    }

    private fun sendFeedbackEmail(context: Context, message: String, path: String?) {
        val applicationContext = context.applicationContext
        val appState = getAppState(applicationContext)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        val recipient = if (appState.isPremium) {
            "premium@mail.example"
        } else {
            "support@mail.example"
        }

        // The FileProvider authority must match the provider declared for the app. The read grant
        // lets the mail app open the attached log file.
        if (path != null && path.isNotEmpty()) {
            val uri = FileProvider.getUriForFile(context, "io.meltelor.spectr.provider", File(path))
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val messageBuilder = StringBuilder()
        // An empty message gets a prompt followed by ten blank lines for the user to type into.
        // Otherwise two line breaks separate the user's text from the diagnostics.
        if (message.length > 0) {
            messageBuilder.append(message).append("\n".repeat(2))
        } else {
            messageBuilder.append("Please, describe your issue here:").append("\n".repeat(10))
        }
        messageBuilder.append("Please, do not remove this info\n")
        messageBuilder.append("App version: 1.4.1(14102)\n")
        messageBuilder.append(Build.MODEL + " " + Build.MANUFACTURER + "\n")
        messageBuilder.append("OS version " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT + "\n")
        messageBuilder.append(getAppState(context).debugInfo())

        // ACTION_SENDTO with a bare "mailto:" limits the chooser to apps that handle email.
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject))
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString())
        context.startActivity(
                Intent.createChooser(emailIntent,
                                     context.resources.getString(R.string.email_send))
        )
    }

    private fun logEmailError(e: Throwable) {
        SpectrLog.error("Cannot start email app", e)
    }

}
