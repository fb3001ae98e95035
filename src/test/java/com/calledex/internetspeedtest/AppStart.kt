package com.calledex.internetspeedtest

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test: Robolectric hosts the app. It starts the stand-in speed-test service,
 * launches MainActivity against it, runs the main looper until the nearest server shows and saves
 * the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val standIn = startStandIn()
        val activity = launch().get()
        waitUntil(60) { activity.serverName.text.toString() != activity.getString(R.string.find_server) }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Nearest server: ${activity.serverName.text}, ${activity.serverLocationText.text}; screen saved to target/main-screen.png")
        standIn.stop()
    }
}
