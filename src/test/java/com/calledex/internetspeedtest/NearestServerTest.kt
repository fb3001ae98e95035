/*
 * Three cases for the nearest-server search from the client place of startStandIn: a distance tie,
 * a tie decided by the Wi-Fi name, and no service at all.
 */
package com.calledex.internetspeedtest

import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NearestServerTest {

    @Test
    fun nearestServerShowsAndATieKeepsTheFirst() {
        val standIn = startStandIn()
        val activity = launch().get()
        // Harbor Fiber and Bluewave Telecom, both in Lisbon, tie; the network name (the mobile
        // operator's, "") holds no word of either.
        waitUntil { activity.serverName.text.toString() != activity.getString(R.string.find_server) }
        standIn.stop()
        assertEquals("Harbor Fiber", activity.serverName.text.toString())
        assertEquals("Lisbon", activity.serverLocationText.text.toString())
    }

    @Test
    fun tieGoesToTheSponsorNamedInTheNetworkName() {
        val standIn = startStandIn()
        // Wi-Fi is set before launch; the SSID Bluewave Home shares the word Bluewave with
        // Bluewave Telecom, which must then win the tie.
        connectWifi("Bluewave Home")
        val activity = launch().get()
        waitUntil { activity.serverName.text.toString() != activity.getString(R.string.find_server) }
        standIn.stop()
        assertEquals("Bluewave Telecom", activity.serverName.text.toString())
    }

    @Test
    fun unreachableServiceSaysNoServerFoundAndStartAndChangeDoNothing() {
        val activity = launch().get()
        val end = System.currentTimeMillis() + 2000
        // The condition turns true only after two seconds, so waitUntil here just runs the main
        // looper that long, well inside its 20 s limit.
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(activity.getString(R.string.server_not_found), activity.serverName.text.toString())

        // With no server, a tap on the dial must start nothing: it stays enabled, no run is
        // flagged and the chart gets no data.
        activity.pointerSpeedometer.performClick()
        assertTrue(activity.pointerSpeedometer.isEnabled)
        assertFalse(activity.speedTestRunning)
        assertNull(activity.chart1.getData())

        activity.serverName.performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
