/*
 * Shows a bundled HTML how-to guide in a WebView, choosing the Russian or English asset from the
 * device locale, under a toolbar whose up arrow navigates back. Links tapped in the page go
 * through HelpWebViewClient. A mailto link opens a support message dialog, and its input is sent
 * through SupportMailer while a progress view is shown. An intent link is rewritten to http and
 * opened in another app. A hardware back press first walks back through the WebView's own history,
 * and only goes on to normal handling when there is none left.
 */
package io.meltelor.spectr.ui.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syvania.core.ui.fragment.BaseFragment
import com.syvania.core.ui.fragment.FragmentLauncher
import io.reactivex.CompletableSource
import io.meltelor.spectr.R
import io.meltelor.spectr.bundle.HelpPresenter
import io.meltelor.spectr.schedule.SupportMailer
import io.meltelor.spectr.ui.dialog.SupportMessageDialog
import java.util.Locale

class HelpFragment : BaseFragment<HelpFragment, HelpPresenter>(
    presenterConstructor = HelpPresenterFactory,
    layout = R.layout.fragment_help
), View.OnClickListener {
    companion object : FragmentLauncher<HelpFragment>(HelpFragmentFactory)

    private val self = this

    override fun provideView(): HelpFragment = self

    override fun isDisposeEnabled(): Boolean = false

    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    /**
     * The up arrow is consumed here by navigateBack; any other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.let { toolbarActivity ->
            toolbarActivity.setSupportActionBar(toolbarActivity.findViewById<Toolbar>(io.meltelor.spectr.ViewIds.toolbar))
            // Without this call, onOptionsItemSelected would not receive the up arrow. That call
            // only happens when the host is an AppCompatActivity.
            setHasOptionsMenu(true)
            toolbarActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The default title is hidden because the fragment writes its own title into tvTitle
            // just below.
            toolbarActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        requireView().findViewById<TextView>(
            io.meltelor.spectr.ViewIds.tvTitle
        ).setText(R.string.how_to_use)
        requireView().findViewById<WebView>(
            io.meltelor.spectr.ViewIds.webView
        ).settings.apply {
            // Pins the page text zoom at 100 percent; JavaScript is on so the guide's scripts and
            // the Android bridge can run.
            textZoom = 100
            javaScriptEnabled = true
        }
        @Suppress("DEPRECATION")
        with(requireView().findViewById<WebView>(
            io.meltelor.spectr.ViewIds.webView
        ).settings) {
            javaScriptCanOpenWindowsAutomatically = true
        }
        // The language comparison ignores case. For example, a locale of ru_RU gives "ru", which
        // matches and loads the ru guide, while "de" or "uk" loads the en guide.
        if (Locale.getDefault().language.equals("RU", true)) {
            requireView().findViewById<WebView>(io.meltelor.spectr.ViewIds.webView).loadUrl("file:///android_asset/guide/ru/how_to_use.html")
        } else {
            requireView().findViewById<WebView>(io.meltelor.spectr.ViewIds.webView).loadUrl("file:///android_asset/guide/en/how_to_use.html")
        }
        requireView().findViewById<WebView>(io.meltelor.spectr.ViewIds.webView).webViewClient = HelpWebViewClient()
        requireView().findViewById<WebView>(io.meltelor.spectr.ViewIds.webView).webChromeClient = HelpWebChromeClient()
        // The bridge is reachable from page scripts as the global object Android.
        requireView().findViewById<WebView>(io.meltelor.spectr.ViewIds.webView).addJavascriptInterface(HelpJsBridge(), "Android")
        // Only ACTION_DOWN is acted on, so one back press is handled once. It returns true,
        // consuming the press, only when the WebView had history to go back to. Otherwise it
        // returns false and the press goes on to the fragment or activity.
        requireView().findViewById<WebView>(io.meltelor.spectr.ViewIds.webView).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (requireView().findViewById<WebView>(
                                io.meltelor.spectr.ViewIds.webView
                            ).canGoBack()) {
                            requireView().findViewById<WebView>(
                                io.meltelor.spectr.ViewIds.webView
                            ).goBack()
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            return@setOnKeyListener false
        }

    }

    inner class HelpWebViewClient : WebViewClient() {
        /**
         * These zoom settings are applied again every time any page in the WebView finishes
         * loading.
         */
        override fun onPageFinished(view: WebView, url: String) {
            view.apply {
                settings.setSupportZoom(true)
                settings.displayZoomControls = false
                settings.builtInZoomControls = false
            }
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Empty URLs and any scheme other than mailto and intent go to the default handling,
            // so the WebView loads them itself.
            return when {
                url.isEmpty() -> super.shouldOverrideUrlLoading(view, request)
                url.startsWith("mailto:") -> {
                    // Each value from the dialog's input becomes a send whose progress view is
                    // hidden in doFinally, whether it succeeds, fails or is disposed. The
                    // subscription is kept in createDisposable.
                    fragmentManager?.let { fm ->
                        createDisposable.add(SupportMessageDialog.show(fm)
                            .input
                            .flatMapCompletable { sendSupportMessage(it) }
                            .doFinally { hideProgress() }
                            .subscribe())
                    }
                    // Returns true even when fragmentManager is null, so the WebView never tries
                    // to load the mailto URL itself.
                    true
                }
                url.startsWith("intent:") -> {
                    val httpUrl =
                        url.replace("intent", "http")
                    openIntentUrl(requireContext(), httpUrl)
                    true
                }
                else -> super.shouldOverrideUrlLoading(view, request)
            }
        }

        // Prefers the Instagram app and falls back to any app that can view the link.
        private fun openIntentUrl(context: Context, url: String) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // If no activity in the fixed package accepts the intent, it is sent again without a
            // package so any viewer can take it. A failure on that second attempt is not caught.
            try {
                intent.setPackage("com.instagram.android")
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }

        private fun sendSupportMessage(message: String): CompletableSource {
            // Progress is shown as each message is sent, and hidden again by the doFinally in
            // shouldOverrideUrlLoading.
            showProgress()
            return SupportMailer.sendFeedback(requireContext(), message)
        }

        private fun hideProgress() {
            // Both progress helpers look the view up through requireView, so they only work while
            // the fragment's view exists.
            requireView().findViewById<View>(io.meltelor.spectr.ViewIds.viewProgress).visibility = View.GONE
        }

        private fun showProgress() {
            requireView().findViewById<View>(io.meltelor.spectr.ViewIds.viewProgress).visibility = View.VISIBLE
        }
    }

    class HelpJsBridge {
        @Suppress("unused")
        @JavascriptInterface
        fun onClick() {
        }
    }

    class HelpWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
        }
    }

}
