/*
 * Lists the bundled books from the asset manifest and opens the reader for a tapped book, passing
 * its id as the "book_id" extra. Users who need to log in are redirected first. Page enter and
 * leave are tracked with the same path and title in onCreate and onPause.
 */
package com.elrevan.ui.book

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.util.AuthGuard

class BundledBookListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops setup when AuthGuard reports a redirect to login, so no layout, tracking or list
        // is set up.
        if (AuthGuard.redirectToLoginIfNeeded(this)) return
        setContentView(R.layout.activity_bundled_book_list)
        TrackingHelper.trackPageEnter(this, "/pages/my/books", "\u547d\u7406\u8bb2\u4e49")

        findViewById<View>(R.id.toolbar_back_btn).setOnClickListener { finish() }

        val manifest = BundledBookManifestLoader.load(this)
        val rv = findViewById<RecyclerView>(R.id.bundled_book_recycler)
        rv.layoutManager = LinearLayoutManager(this)

        // A missing or unreadable manifest (the loader returns null) or an empty book list shows a
        // toast and leaves the list without an adapter.
        if (manifest == null || manifest.books.isEmpty()) {
            Toast.makeText(this, getString(R.string.bundled_books_missing), Toast.LENGTH_LONG).show()
            rv.adapter = null
            return
        }
        rv.adapter = BundledBookRecyclerAdapter(manifest) { book ->
            startActivity(Intent(this, BundledBookReaderActivity::class.java).apply {
                putExtra("book_id", book.id)
            })
        }
    }

    override fun onPause() {
        TrackingHelper.trackPageLeave(this, "/pages/my/books", "\u547d\u7406\u8bb2\u4e49")
        super.onPause()
    }
}
