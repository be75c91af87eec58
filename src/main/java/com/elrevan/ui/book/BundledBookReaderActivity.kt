/*
 * Shows one bundled HTML book in a WebView. The book is chosen by the id passed in the intent and
 * looked up in the loaded manifest. The stored text scale and day/night theme are pushed into the
 * page by injecting JavaScript after each page load and after each button press. A saved scroll
 * offset, or a chosen table-of-contents anchor, is applied shortly after the page finishes
 * loading. The offset is saved on pause, keyed by book id and manifest version, and the list
 * adapter reads it back to decide whether to show a continue hint.
 */
package com.elrevan.ui.book

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.util.AuthGuard

import java.util.Locale

/**
 * 内置书阅读：目录、A±/昼夜、断点记忆。
 */
class BundledBookReaderActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private var book: BundledBookInfo? = null
    /**
     * Passed with every progress load and save, so scroll offsets are stored per manifest version.
     */
    private var manifestVersion: Int = 0
    /**
     * Anchor to scroll to after the next page load; when set, it takes precedence over
     * pendingScrollY.
     */
    private var pendingAnchor: String? = null
    /**
     * Offset restored after the page finishes loading; 0 or less means nothing is restored.
     */
    private var pendingScrollY: Int = 0
    private var readerTextScale: Float = 1.0f
    /**
     * Amount each A± press changes the scale, e.g. 1.0 becomes 0.95 or 1.05, clamped to the
     * store's min and max.
     */
    private val textScaleStep = 0.05f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup stops here when the guard redirects to login, so book stays null and onPause skips
        // saving progress.
        if (AuthGuard.redirectToLoginIfNeeded(this)) {
            return
        }
        setContentView(R.layout.activity_bundled_book_reader)
        val bookId = intent.getStringExtra(EXTRA_BOOK_ID)
        // A missing id extra, a missing manifest or no matching book each close the screen before
        // tracking or the WebView is set up.
        if (bookId == null) {
            finish()
            return
        }
        val manifest = BundledBookManifestLoader.load(this) ?: run {
            finish()
            return
        }
        manifestVersion = manifest.version
        val info = manifest.books.find { it.id == bookId } ?: run {
            finish()
            return
        }
        book = info
        TrackingHelper.trackPageEnter(this, "/pages/my/book_reader", info.title)

        findViewById<View>(R.id.toolbar_back_btn).setOnClickListener { finish() }

        readerTextScale = BundledBookProgressStore.loadTextScale(this)
        pendingScrollY = BundledBookProgressStore.loadScrollY(this, info.id, manifestVersion)

        webView = findViewById(R.id.bundled_book_web_view)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            builtInZoomControls = false
            // Held at 100 so the WebView adds no zoom of its own, and text size follows the
            // injected --reader-scale value.
            textZoom = 100
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Prefs are reapplied on every load because styles injected by script do not carry
                // over to a newly loaded page.
                injectReaderPrefs()
                // The 80 ms delay lets layout settle before scrolling. An anchor wins over the
                // saved offset, and the offset is not cleared, so each later page finish scrolls
                // back to it.
                view?.postDelayed({
                    val anchor = pendingAnchor
                    if (anchor != null) {
                        scrollToAnchor(anchor)
                        pendingAnchor = null
                    } else if (pendingScrollY > 0) {
                        webView.scrollTo(0, pendingScrollY)
                    }
                }, 80L)
            }
        }
        webView.loadUrl("file:///android_asset/BundledBooks/${info.htmlFile}")

        val tocBtn = findViewById<TextView>(R.id.bundled_btn_toc)
        // The contents button is hidden when the book has no TOC entries.
        tocBtn.visibility = if (info.toc.isEmpty()) View.GONE else View.VISIBLE
        tocBtn.setOnClickListener { showTocDialog(info) }

        findViewById<TextView>(R.id.bundled_btn_a_minus).setOnClickListener {
            readerTextScale = (readerTextScale - textScaleStep).coerceAtLeast(BundledBookProgressStore.READER_TEXT_SCALE_MIN)
            BundledBookProgressStore.saveTextScale(this, readerTextScale)
            injectReaderPrefs()
        }
        findViewById<TextView>(R.id.bundled_btn_a_plus).setOnClickListener {
            readerTextScale = (readerTextScale + textScaleStep).coerceAtMost(BundledBookProgressStore.READER_TEXT_SCALE_MAX)
            BundledBookProgressStore.saveTextScale(this, readerTextScale)
            injectReaderPrefs()
        }

        val themeBtn = findViewById<TextView>(R.id.bundled_btn_theme)
        // The label names the theme a tap switches to: day while dark is stored, night otherwise.
        fun syncThemeLabel() {
            themeBtn.text = getString(
                if (BundledBookProgressStore.isDarkTheme(this)) R.string.bundled_book_day
                else R.string.bundled_book_night
            )
        }
        syncThemeLabel()
        themeBtn.setOnClickListener {
            // The toggle is saved first because injectReaderPrefs reads the theme back from the
            // store.
            BundledBookProgressStore.saveDarkTheme(this, !BundledBookProgressStore.isDarkTheme(this))
            syncThemeLabel()
            injectReaderPrefs()
        }
    }

    /**
     * Lists TOC titles in manifest order; the tapped index picks the entry whose anchor is
     * scrolled to at once.
     */
    private fun showTocDialog(b: BundledBookInfo) {
        val titles = b.toc.map { it.title }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.bundled_book_toc)
            .setItems(titles) { _, which ->
                val entry = b.toc[which]
                pendingAnchor = entry.anchor
                scrollToAnchor(entry.anchor)
                pendingAnchor = null
            }
            .show()
    }

    /**
     * Clamps the scale again and formats it with Locale.US to four decimals, so a point rather
     * than a comma reaches the CSS value (1.05 becomes 1.0500). It then adds or removes the
     * theme-dark class on body.
     */
    private fun injectReaderPrefs() {
        val scale = readerTextScale.coerceIn(
            BundledBookProgressStore.READER_TEXT_SCALE_MIN,
            BundledBookProgressStore.READER_TEXT_SCALE_MAX,
        )
        val dark = BundledBookProgressStore.isDarkTheme(this)
        val js = """
            (function(){
              document.documentElement.style.setProperty('--reader-scale', '${String.format(Locale.US, "%.4f", scale)}');
              if (${if (dark) "true" else "false"}) { document.body.classList.add('theme-dark'); }
              else { document.body.classList.remove('theme-dark'); }
            })();
        """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    /**
     * Escapes backslashes, double quotes and line breaks so the anchor fits inside a double-quoted
     * JS string; if no element has that id, the page does nothing.
     */
    private fun scrollToAnchor(anchor: String) {
        val escaped = buildString {
            for (c in anchor) {
                when (c) {
                    '\\' -> append("\\\\")
                    '"' -> append("\\\"")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    else -> append(c)
                }
            }
        }
        val js = """
            (function(){
              var e = document.getElementById("$escaped");
              if (e) { e.scrollIntoView({behavior:'auto', block:'start'}); }
            })();
        """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    override fun onPause() {
        val b = book
        if (b != null) {
            // A negative scrollY is floored to 0 before it is saved under the current manifest
            // version.
            val y = webView.scrollY.coerceAtLeast(0)
            BundledBookProgressStore.saveScrollY(this, b.id, y, manifestVersion)
        }
        TrackingHelper.trackPageLeave(this, "/pages/my/book_reader", book?.title.orEmpty())
        super.onPause()
    }

    companion object {
        const val EXTRA_BOOK_ID = "book_id"
    }
}
