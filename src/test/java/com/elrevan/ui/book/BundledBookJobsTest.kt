/*
 * Exercises the bundled books: the list in the archives tab, the WebView reader, its contents
 * dialog, and how reading place, text scale and night mode are kept. Robolectric does not load
 * pages or drive the main window's lifecycle here, so helpers fire the page-finished callback and
 * call performPause and performResume by reflection. The reader's scale and theme are checked in
 * the last JavaScript it evaluated. Further tests check the manifest's anchors against its HTML
 * files and the progress store's version and scale rules.
 */
package com.elrevan.ui.book

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.selectTab
import com.elrevan.ui.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The bundled books job, run from the app's start through the books tab, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class BundledBookJobsTest {

    /**
     * Switches to the archives tab and returns its book list.
     */
    private fun MainActivity.openBooksTab(): RecyclerView {
        selectTab(R.string.tab_archives)
        return view(R.id.bundled_book_recycler)
    }

    /**
     * Forces a measure and layout so the list creates its row views and they can be read by index.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * The text of a row's line, or null while that line is hidden.
     */
    private fun View.line(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /** Taps a book in the list and creates the reader from the intent the tab sent. */
    private fun openBook(row: View): ActivityController<BundledBookReaderActivity> {
        // Under Robolectric the click only records a start intent, so the reader is built from
        // that exact intent to test the extras the tab sent.
        row.performClick()
        val intent: Intent = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(BundledBookReaderActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(BundledBookReaderActivity::class.java, intent).setup()
    }

    /** The main window is covered by another screen, then shown again (as its activity controller would do). */
    private fun MainActivity.pause() = ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, this, "performPause")

    /**
     * performResume is called with these two arguments through reflection, as the activity
     * controller would do when returning to the window.
     */
    private fun MainActivity.resume() = ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, this, "performResume",
        ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "back"))

    /** The page has loaded (the WebView engine's own callback, which Robolectric does not make). */
    private fun WebView.pageFinished() = shadowOf(this).webViewClient.onPageFinished(this, shadowOf(this).lastLoadedUrl)

    /**
     * Only the most recently evaluated script is kept, so each check sees what the latest action
     * sent; empty if nothing ran.
     */
    private fun BundledBookReaderActivity.js() = shadowOf(view<WebView>(R.id.bundled_book_web_view)).lastEvaluatedJavascript.orEmpty()

    @Test
    fun read_a_bundled_book() {
        val main = AppDriver.startLoggedIn()
        val list = main.openBooksTab()
        var rows = list.rows()
        assertEquals(listOf("紫微斗数浅说", "小六壬掌诀"), rows.map { it.line(R.id.item_bundled_book_title) })
        // Before any reading, neither row shows a subtitle.
        assertEquals(listOf(null, null), rows.map { it.line(R.id.item_bundled_book_sub) })

        // The main window is paused so the later resume behaves like a return to it.
        main.pause()
        var readerCtl = openBook(rows[0])
        var reader = readerCtl.get()
        val web = reader.view<WebView>(R.id.bundled_book_web_view)
        assertEquals("file:///android_asset/BundledBooks/ziwei_primer.html", shadowOf(web).lastLoadedUrl)
        web.pageFinished()
        // Defaults: a scale of 1.0000, and the night-mode branch off.
        assertTrue(reader.js(), "'--reader-scale', '1.0000'" in reader.js() && "if (false)" in reader.js())

        // A+ twice and A- once: one step of 0.05 larger; night mode on.
        reader.click(R.id.bundled_btn_a_plus)
        reader.click(R.id.bundled_btn_a_plus)
        reader.click(R.id.bundled_btn_a_minus)
        assertTrue(reader.js(), "'--reader-scale', '1.0500'" in reader.js())
        reader.click(R.id.bundled_btn_theme)
        assertTrue(reader.js(), "if (true)" in reader.js())
        // In night mode the theme button offers day mode.
        assertEquals(reader.getString(R.string.bundled_book_day), reader.view<TextView>(R.id.bundled_btn_theme).text.toString())

        // The contents jump to a chapter's anchor.
        reader.click(R.id.bundled_btn_toc)
        val toc = ShadowDialog.getLatestDialog() as AlertDialog
        // The fourth contents entry, index 3, is the second chapter.
        assertEquals("第二章 星曜", toc.listView.adapter.getItem(3))
        toc.listView.performItemClick(toc.listView, 3, 3L)
        idle()
        assertTrue(reader.js(), "getElementById(\"ch2\")" in reader.js())

        // Read on a while, then leave: the list offers to continue that book.
        web.scrollTo(0, 640)
        reader.click(R.id.toolbar_back_btn)
        assertTrue(reader.isFinishing)
        // Drives the reader through pause, stop and destroy, so its closing callbacks run as on a
        // real close.
        readerCtl.pause().stop().destroy()
        main.resume()
        rows = list.rows()
        // Only the book just read offers to continue.
        assertEquals(listOf(reader.getString(R.string.bundled_book_continue_hint), null), rows.map { it.line(R.id.item_bundled_book_sub) })

        // Opening it again restores the place, the text size and night mode.
        main.pause()
        readerCtl = openBook(rows[0])
        reader = readerCtl.get()
        val web2 = reader.view<WebView>(R.id.bundled_book_web_view)
        web2.pageFinished()
        // Idling 100 ms lets any posted restore run before the scroll position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(640, web2.scrollY)
        assertTrue(reader.js(), "'--reader-scale', '1.0500'" in reader.js() && "if (true)" in reader.js())
    }

    @Test
    fun an_unknown_book_closes_the_reader() {
        AppDriver.startLoggedIn()
        val intent = Intent(AppDriver.app, BundledBookReaderActivity::class.java).putExtra(BundledBookReaderActivity.EXTRA_BOOK_ID, "no_such_book")
        // An id not in the manifest closes the reader during setup.
        assertTrue(Robolectric.buildActivity(BundledBookReaderActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun every_contents_entry_points_at_an_anchor_of_its_book() {
        val manifest = BundledBookManifestLoader.load(AppDriver.app)!!
        assertTrue(manifest.books.isNotEmpty())
        for (book in manifest.books) {
            val html = AppDriver.app.assets.open("BundledBooks/${book.htmlFile}").bufferedReader().use { it.readText() }
            assertTrue(book.id, book.toc.isNotEmpty())
            // Every contents anchor must exist as an element id in its book's HTML, or a jump from
            // the contents would find nothing.
            for (entry in book.toc) assertTrue("${book.id}#${entry.anchor}", "id=\"${entry.anchor}\"" in html)
            // Each book must use the scale variable and the dark theme class that the reader sets
            // through JavaScript.
            assertTrue(book.id, "var(--reader-scale)" in html && "body.theme-dark" in html)
        }
    }

    @Test
    fun progress_is_kept_per_manifest_version_and_text_scale_stays_in_range() {
        val ctx = AppDriver.app
        BundledBookProgressStore.saveScrollY(ctx, "ziwei_primer", 900, 1)
        assertEquals(900, BundledBookProgressStore.loadScrollY(ctx, "ziwei_primer", 1))
        // A new manifest version starts every book from the top again.
        assertEquals(0, BundledBookProgressStore.loadScrollY(ctx, "ziwei_primer", 2))
        assertEquals(0, BundledBookProgressStore.loadScrollY(ctx, "liuren_notes", 1))
        // An older install kept a font size in sp (12..22): it maps onto the scale range.
        ctx.getSharedPreferences("bundled_books_reader", 0).edit().putFloat("reader_font_sp", 17f).commit()
        // 12..22 sp maps linearly onto 0.85..1.30, so 17 sp, halfway, gives 0.85 + 0.225 = 1.075.
        assertEquals(1.075f, BundledBookProgressStore.loadTextScale(ctx), 1e-4f)
        BundledBookProgressStore.saveTextScale(ctx, 2f)
        // Scales outside the range are clamped: 2 becomes 1.30 and 0.5 becomes 0.85.
        assertEquals(1.30f, BundledBookProgressStore.loadTextScale(ctx), 1e-4f)
        BundledBookProgressStore.saveTextScale(ctx, 0.5f)
        assertEquals(0.85f, BundledBookProgressStore.loadTextScale(ctx), 1e-4f)
    }
}
