/*
 * Shows a list of images inside a LinearLayout, taking image paths from a JSON object and
 * downloading each one in the background. populateFromHexData first reads the paths from
 * "imageUrls", or falls back to "imageUrl", and turns each into an absolute address. It then adds
 * one ImageView per address, in list order, and starts a coroutine for each download. Each bitmap
 * is set on the main thread once it arrives. When no usable address remains, clear empties and
 * hides the container.
 */
package com.elrevan.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elrevan.Env
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 從 `imageUrls`（或備援 `imageUrl`）顯示圖片。
 */
object DivinationInterpretImageHelper {

    fun clear(container: LinearLayout?) {
        // A null container is ignored. Removing the views and setting GONE means the container
        // takes up no layout space.
        container ?: return
        container.removeAllViews()
        container.visibility = View.GONE
    }

    private fun resolveHexImageFullUrl(pathOrUrl: String?): String? {
        // Blank or whitespace-only input gives null, so the caller's mapNotNull drops it.
        val s = pathOrUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return when {
            s.startsWith("http://", ignoreCase = true) ||
                s.startsWith("https://", ignoreCase = true) -> s
            // A root-relative path is joined to the API base after trailing slashes are trimmed
            // from the base, so a base ending in "/" plus "/img/a.png" has one slash between them.
            // Paths without a leading slash give null and are skipped.
            s.startsWith("/") -> Env.getApiBaseUrl().trimEnd('/') + s
            else -> null
        }
    }

    private fun collectPathsFromHexJson(d: JsonObject?): List<String> {
        d ?: return emptyList()
        val out = ArrayList<String>()
        (d.get("imageUrls") as? JsonArray)?.let { arr ->
            for (i in 0 until arr.size()) {
                // JSON null entries and entries that are empty after trimming are skipped. Each
                // kept entry is stored trimmed.
                arr.get(i)?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }?.let { out.add(it) }
            }
        }
        // The single "imageUrl" field is read only when the array was missing, was not an array,
        // or gave no usable entry.
        if (out.isEmpty()) {
            d.get("imageUrl")?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }?.let { out.add(it) }
        }
        // distinct keeps the first occurrence of each path, so the display order follows the JSON
        // order.
        return out.distinct()
    }

    /**
     * Runs on the IO dispatcher, so callers may invoke it from the main thread.
     */
    private suspend fun loadBitmapFromHttp(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 20_000
            }
            // decodeStream yields null for data it cannot decode. Any exception, such as a timeout
            // or an HTTP error, also gives null, so a failed image never throws to the caller.
            conn.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 在 [scope] 中載入圖片（主執行緒再 setImageBitmap）。
     */
    fun populateFromHexData(
        scope: CoroutineScope,
        ctx: Context,
        container: LinearLayout?,
        d: JsonObject?,
        contentDescriptionHint: String?,
    ) {
        container ?: return
        val urls = collectPathsFromHexJson(d).mapNotNull { resolveHexImageFullUrl(it) }
        if (urls.isEmpty()) {
            clear(container)
            return
        }
        container.visibility = View.VISIBLE
        // Old views are removed so repeated calls replace the images instead of appending to them.
        container.removeAllViews()
        val density = ctx.resources.displayMetrics.density
        // The 8dp gap is converted to pixels: at density 2.0 it is 16px, applied as each image's
        // top margin.
        val spacePx = (8 * density).toInt()
        urls.forEach { url ->
            val iv = ImageView(ctx).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = spacePx
                }
                if (!contentDescriptionHint.isNullOrEmpty()) {
                    this.contentDescription = contentDescriptionHint
                }
            }
            // Views are added before any download starts, so the on-screen order matches the URL
            // order whatever order the downloads finish in.
            container.addView(iv)
            scope.launch {
                val bmp = loadBitmapFromHttp(url)
                withContext(Dispatchers.Main) {
                    // A failed download leaves its ImageView empty but still in the container.
                    if (bmp != null) iv.setImageBitmap(bmp)
                }
            }
        }
    }
}
