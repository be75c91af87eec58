/*
 * Persists reader state in one private SharedPreferences file. It keeps per-book scroll offsets
 * tagged with a manifest version, a global text scale and a dark-theme flag. Writes use apply(),
 * so they finish asynchronously.
 */
package com.elrevan.ui.book

import android.content.Context

object BundledBookProgressStore {
    private const val PREFS = "bundled_books_reader"
    private const val KEY_FONT_SP_LEGACY = "reader_font_sp"
    private const val KEY_TEXT_SCALE = "reader_text_scale"

    /** 0.85 ≈ 12sp */
    const val READER_TEXT_SCALE_MIN = 0.85f
    const val READER_TEXT_SCALE_MAX = 1.30f

    /**
     * A saved offset is returned only when it was stored under the same manifest version.
     * Otherwise, including when nothing was ever saved (the version defaults to -1), reading
     * starts at 0, so a changed book reopens at the top.
     */
    fun loadScrollY(context: Context, bookId: String, manifestVersion: Int): Int {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val storedVer = p.getInt(kVer(bookId), -1)
        if (storedVer != manifestVersion) return 0
        return p.getInt(kScroll(bookId), 0).coerceAtLeast(0)
    }

    /**
     * Stores the version together with the offset so loadScrollY can reject offsets saved under
     * another manifest; negative offsets are stored as 0.
     */
    fun saveScrollY(context: Context, bookId: String, y: Int, manifestVersion: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt(kScroll(bookId), y.coerceAtLeast(0))
            .putInt(kVer(bookId), manifestVersion)
            .apply()
    }

    fun loadTextScale(context: Context): Float {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (p.contains(KEY_TEXT_SCALE)) {
            return p.getFloat(KEY_TEXT_SCALE, 1.0f).coerceIn(READER_TEXT_SCALE_MIN, READER_TEXT_SCALE_MAX)
        }
        // Older stored font sizes in sp from 12 to 22 map linearly onto the scale range. For
        // example, 17sp gives t=0.5 and 0.85+0.5×0.45=1.075.
        val legacy = p.getFloat(KEY_FONT_SP_LEGACY, -1f)
        if (legacy in 12f..22f) {
            val t = (legacy - 12f) / 10f
            return (READER_TEXT_SCALE_MIN + t * (READER_TEXT_SCALE_MAX - READER_TEXT_SCALE_MIN))
                .coerceIn(READER_TEXT_SCALE_MIN, READER_TEXT_SCALE_MAX)
        }
        // No stored scale, or a legacy size outside 12–22, yields the default 1.0.
        return 1.0f
    }

    fun saveTextScale(context: Context, scale: Float) {
        // Clamped before saving, so 1.5 is stored as 1.30.
        val v = scale.coerceIn(READER_TEXT_SCALE_MIN, READER_TEXT_SCALE_MAX)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putFloat(KEY_TEXT_SCALE, v)
            .apply()
    }

    fun isDarkTheme(context: Context): Boolean {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean("reader_dark", false)
    }

    fun saveDarkTheme(context: Context, dark: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("reader_dark", dark)
            .apply()
    }

    /**
     * Keys join a prefix with the book id, so each book gets its own scroll and version entries.
     */
    private fun kScroll(bookId: String) = "scroll_$bookId"
    private fun kVer(bookId: String) = "ver_$bookId"
}
