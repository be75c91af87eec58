/*
 * Full-screen page that shows the URL passed in its intent extras, with a back button that
 * finishes it and page enter/leave tracking keyed by the title extra. URLs matching the privacy
 * policy go through the asset-first loader; any other URL is loaded directly with the shared
 * WebView settings.
 */
package com.elrevan.ui.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.api.TrackingHelper

/**
 * Shared in-app WebView page; loads the URL passed in the intent extras.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // A missing title becomes an empty string for tracking.
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        TrackingHelper.trackPageEnter(this, "", title)
        val url = intent.getStringExtra(EXTRA_URL)

        // The nullable lookup lets a layout without a back button still work.
        findViewById<View?>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        val webView = findViewById<WebView>(R.id.web_view)
        // A missing or blank URL leaves the WebView empty.
        if (!url.isNullOrBlank()) {
            if (PrivacyPolicyWebLoader.isPrivacyPolicyUrl(this, url)) {
                PrivacyPolicyWebLoader.loadIntoWithFallback(webView, this, url)
            } else {
                PrivacyPolicyWebLoader.configureWebView(webView)
                webView.webViewClient = WebViewClient()
                webView.loadUrl(url)
            }
        }

    }

    /**
     * Leave tracking runs on every pause, including when the app goes to the background, and it
     * reads the title from the intent again.
     */
    override fun onPause() {
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        TrackingHelper.trackPageLeave(this, "", title)
        super.onPause()
    }

    /**
     * Extra keys that callers must use when starting this activity.
     */
    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
