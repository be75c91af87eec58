/*
 * Reads the bundled-book manifest from the app's assets as UTF-8 JSON and maps it with Gson.
 */
package com.elrevan.ui.book

import android.content.Context
import com.google.gson.Gson
import java.io.InputStreamReader

object BundledBookManifestLoader {
    fun load(context: Context): BundledBooksManifest? {
        return try {
            context.assets.open("BundledBooks/books_manifest.json").use { input ->
                InputStreamReader(input, Charsets.UTF_8).use { reader ->
                    Gson().fromJson(reader, BundledBooksManifest::class.java)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing asset or malformed JSON, yields null, which the list
            // screen treats as no books.
            null
        }
    }
}
