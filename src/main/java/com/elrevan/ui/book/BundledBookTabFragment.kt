/*
 * Lists the bundled books in a tab and opens the reader for the tapped one. Users without a
 * logged-in id are sent to login, and the list is left without an adapter. A missing or empty
 * manifest shows a long toast instead of the list. On resume the adapter is refreshed so continue
 * hints reflect the progress the reader saved when it paused.
 */
package com.elrevan.ui.book

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrevan.R
import com.elrevan.ui.login.LoginActivity
import com.elrevan.ui.util.AuthGuard

class BundledBookTabFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_bundled_book_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A user id of 0 or below is treated as logged out.
        if (AuthGuard.loggedInUserId(requireContext()) <= 0) {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            return
        }
        val manifest = BundledBookManifestLoader.load(requireContext())
        val recycler = view.findViewById<RecyclerView>(R.id.bundled_book_recycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        if (manifest != null && manifest.books.isNotEmpty()) {
            recycler.adapter = BundledBookRecyclerAdapter(manifest) { book ->
                val ctx = requireContext()
                // Only the book id is passed; the reader reloads the manifest and finds the book
                // by that id.
                val i = Intent(ctx, BundledBookReaderActivity::class.java)
                i.putExtra(BundledBookReaderActivity.EXTRA_BOOK_ID, book.id)
                startActivity(i)
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.bundled_books_missing), Toast.LENGTH_LONG).show()
            recycler.adapter = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the reader: rebind so the continue hint follows the progress it just saved.
        view?.findViewById<RecyclerView>(R.id.bundled_book_recycler)?.adapter?.notifyDataSetChanged()
    }
}
