package com.calledex.internetspeedtest

import android.widget.TextView
import com.github.mikephil.charting.data.LineData
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SpeedTestRunTest {

    @Test
    fun aRunGoesThroughPingDownloadAndUploadToTheResults() {
        val standIn = startStandIn()
        val activity = launch().get()
        waitUntil { activity.serverName.text.toString() == "Harbor Fiber" }

        activity.pointerSpeedometer.performClick()
        assertFalse(activity.pointerSpeedometer.isEnabled)
        // The chart data is taken right after the tap, so the later assertSame shows that the
        // second tap did not replace it.
        val data = activity.chart1.getData() as LineData
        // StartTestRunnable.run sets speedTestRunning on its own thread, so it is awaited rather
        // than asserted.
        waitUntil { activity.speedTestRunning }
        // A second tap while the test runs starts nothing.
        activity.startTest(activity.pointerSpeedometer)
        assertSame(data, activity.chart1.getData())

        var uploadBeforeDownload = false
        waitUntil(60) {
            // Checked on each poll: the upload set may never gain entries while the download set
            // still has none.
            if (data.getDataSetByIndex(1).entryCount > 0 && data.getDataSetByIndex(0).entryCount == 0) uploadBeforeDownload = true
            !activity.speedTestRunning
        }
        standIn.stop()
        assertTrue(data.getDataSetByIndex(0).entryCount > 0)
        assertTrue(data.getDataSetByIndex(1).entryCount > 0)
        assertFalse(uploadBeforeDownload)

        val results = ShadowDialog.getLatestDialog()
        assertTrue(results.isShowing)
        for (id in intArrayOf(R.id.resultpingValue, R.id.resultDownloadValue, R.id.resultUploadValue)) {
            val figure = results.findViewById<TextView>(id).text.toString()
            assertTrue("$figure above 0", figure.toDouble() > 0)
        }
        assertTrue(activity.pointerSpeedometer.isEnabled)
        assertEquals(android.view.View.VISIBLE, activity.tapToStartTextView.visibility)
    }
}
