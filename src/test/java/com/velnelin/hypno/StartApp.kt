package com.velnelin.hypno

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.SessionServer
import stubs.ShadowHealthConnectManager

/**
 * The start, as the app runs here: MainActivity under Robolectric, its host, beside the session server and
 * Health Connect stand-ins; writes a PNG of the screen it shows. Not in the default test run (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // This token must match the one printed below and typed into Settings.
        val server = SessionServer("dev-token")
        println("Session server stand-in at ${server.url}, token dev-token: type them into Settings")
        ShadowHealthConnectManager.install(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home screen reads Room off the main thread: let the clock run until its numbers are in.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        val view = activity.window.decorView
        // The view has its size from the layout pass in setup(). Native graphics mode makes the
        // drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Resolved against the working directory the test runs in.
        val png = File("target/start-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $png")
        server.stop()
    }
}
