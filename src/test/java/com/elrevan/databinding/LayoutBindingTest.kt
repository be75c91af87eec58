package com.elrevan.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import com.elrevan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every layout inflates through its binding class: the ids and view types that it binds exist. */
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
}
