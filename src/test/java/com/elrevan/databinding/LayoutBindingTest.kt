/*
 * Runs two Robolectric checks over each layout resource that has a generated binding class. The
 * first checks that each binding's inflate gives a root view. The second checks that, at 360dp
 * wide, no weighted or non-empty child of a multi-child horizontal LinearLayout measures zero
 * width. Layouts without a binding class are skipped in both.
 */
package com.elrevan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import com.elrevan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every layout inflates through its binding class, and lays its rows out so that each control shows. */
@RunWith(RobolectricTestRunner::class)
class LayoutBindingTest {
    @Test
    fun every_binding_class_binds_its_layout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Elrevan)
        val inflater = LayoutInflater.from(context)
        val bound = R.layout::class.java.fields.mapNotNull { field ->
            val name = field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            val cls = runCatching { Class.forName("com.elrevan.databinding.$name") }.getOrNull() ?: return@mapNotNull null
            val parent = FrameLayout(context)
            // The three-argument inflate is tried first, and the two-argument form with a parent
            // is used when it fails.
            val binding = runCatching {
                cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                    .invoke(null, inflater, parent, false)
            }.getOrElse {
                // A <merge> layout needs its parent.
                cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, parent)
            } as ViewBinding
            assertTrue(name, binding.root != null)
            name
        }
        // One layout for each of the 60 binding classes in com.elrevan.databinding.
        assertEquals(60, bound.size)
    }

    @Test
    fun no_control_in_a_row_measures_zero_width_on_a_phone() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Elrevan)
        // 360dp converted to pixels with the current display density.
        val width = (360 * context.resources.displayMetrics.density).toInt()
        val zero = R.layout::class.java.fields.flatMap { field ->
            val name = field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            if (runCatching { Class.forName("com.elrevan.databinding.$name") }.isFailure) return@flatMap emptyList<String>()
            val parent = FrameLayout(context)
            // Attaching to the parent is the fallback when inflating detached fails.
            val root = runCatching { LayoutInflater.from(context).inflate(field.getInt(null), parent, false) }
                .getOrElse { LayoutInflater.from(context).inflate(field.getInt(null), parent, true) }
            // Rows that the code shows later are measured too.
            fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
            all(root).forEach { it.visibility = View.VISIBLE }
            // The width is exact and the height unspecified, so rows lay out at phone width with
            // no height limit.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            all(root).filter { v ->
                val row = v.parent as? LinearLayout
                // A zero-width view counts only inside a horizontal LinearLayout with more than
                // one child, and only if it has text or a positive weight.
                row != null && row.orientation == LinearLayout.HORIZONTAL && row.childCount > 1 && v.measuredWidth == 0 &&
                    ((v as? TextView)?.text?.isNotEmpty() == true || (v.layoutParams as LinearLayout.LayoutParams).weight > 0)
            }.map { "${field.name}/" + (if (it.id != View.NO_ID) context.resources.getResourceEntryName(it.id) else (it as? TextView)?.text) }
        }
        // Each failure is named by its layout plus the view's id entry, or its text when it has no
        // id.
        assertEquals(emptyList<String>(), zero)
    }
}
