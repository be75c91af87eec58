/*
 * Shows the privacy policy in a WebView, preferring the bundled HTML asset and using the policy
 * URL from resources otherwise. Asset HTML is loaded with that URL as its base, so relative links
 * resolve against it. Each loading path applies configureWebView first. loadIntoWithFallback tries
 * the asset first, then the given URL, and falls back to the asset again if that load reports an
 * error.
 */
package com.elrevan.ui.web

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elrevan.R

object PrivacyPolicyWebLoader {

    private const val ASSET_PATH = "legal/privacy.html"

    fun configureWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    fun loadInto(webView: WebView, context: Context) {
        configureWebView(webView)
        val policyUrl = context.getString(R.string.privacy_policy_url)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()

        val html = readAssetHtml(context)
        if (html != null) {
            webView.loadDataWithBaseURL(policyUrl, html, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(policyUrl)
        }
    }

    /**
     * A null, empty or whitespace-only url gives false. Otherwise both sides are trimmed and
     * compared exactly.
     */
    fun isPrivacyPolicyUrl(context: Context, url: String?): Boolean {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return false
        val policyUrl = context.getString(R.string.privacy_policy_url).trim()
        return u == policyUrl || u.trimEnd(*charArrayOf()) == policyUrl.trimEnd(*charArrayOf())
    }

    fun loadIntoWithFallback(webView: WebView, context: Context, url: String) {
        configureWebView(webView)
        val policyUrl = context.getString(R.string.privacy_policy_url)
        val html = readAssetHtml(context)
        if (html != null) {
            webView.webViewClient = WebViewClient()
            webView.loadDataWithBaseURL(policyUrl, html, "text/html", "UTF-8", null)
            return
        }
        // Reached only when the asset could not be read. On a load error the asset is read again;
        // if it is still unavailable, nothing further is loaded.
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                val body = readAssetHtml(context)
                if (body != null && view != null) {
                    view.loadDataWithBaseURL(policyUrl, body, "text/html", "UTF-8", null)
                }
            }
        }
        webView.loadUrl(url)
    }

    /**
     * Returns the whole asset text, or null on any exception, such as a missing file. Callers
     * treat null as a reason to use the network URL.
     */
    private fun readAssetHtml(context: Context): String? {
        return try {
            context.assets.open(ASSET_PATH).bufferedReader().use { it.readText() }
        } catch (_: Exception) {
            null
        }
    }
}
