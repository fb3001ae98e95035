package com.calledex.internetspeedtest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    private val standIn = startStandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun screenDrawsLabelsTheNetworkAndResumeKeepsTheServer() {
        connectWifi("Corner Cafe")
        val controller = launch()
        val activity = controller.get()
        assertEquals("Wifi \"Corner Cafe\"", activity.networkType.text.toString())

        waitUntil { activity.serverName.text.toString() == "Harbor Fiber" }
        assertEquals(View.VISIBLE, activity.bottomBannerAdView.visibility)
        // The dial's frame drawn for real: the needle's dark hub, above its text, and the dial's gauge ring.
        val dial = activity.pointerSpeedometer.parent as View
        val bitmap = Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888)
        dial.draw(Canvas(bitmap))
        // Pixels are taken at the dial's horizontal middle and at fixed fractions of its height,
        // so the check holds at any dial size.
        val x = dial.width / 2
        assertEquals(Color.rgb(4, 12, 36), bitmap.getPixel(x, dial.height * 380 / 960))
        assertEquals(Color.rgb(0x2E, 0x6F, 0xA8), bitmap.getPixel(x, dial.height * 197 / 960))

        // A resume with a server chosen redraws it and starts no new search.
        controller.pause().resume()
        assertEquals("Harbor Fiber", activity.serverName.text.toString())
    }
}
