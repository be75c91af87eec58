package com.elrevan

import android.graphics.Bitmap
import android.graphics.Canvas
import com.elrevan.testing.AppDriver
import com.elrevan.testing.Backend
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here (run by `mvn -Pstart test`, not by the test
 * suite): the backend replacement is started, the launcher activity is created as the system would
 * create it, and the screen it shows is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("backend: " + Backend.baseUrl)
        val activity = AppDriver.startApp()
        AppDriver.idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.screenshot") ?: "target/start-screen.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen of ${activity.javaClass.simpleName} saved to ${out.absolutePath}")
    }
}
