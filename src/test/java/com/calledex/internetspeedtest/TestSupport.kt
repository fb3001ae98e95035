package com.calledex.internetspeedtest

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import speedtestserver.SpeedTestServer

/** The stand-in service where the surefire setting speedtest.baseUrl points, and the client's place. */
fun startStandIn(): SpeedTestServer = SpeedTestServer(8080, SpeedTestServer.SERVER_LIST, 38.7223, -9.1393).start()

/**
 * setup runs create, start, postCreate, resume and visible in turn.
 */
fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Runs the main looper, as a device would, until condition holds. */
fun waitUntil(seconds: Int = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        // idleFor runs main-looper tasks due in the next 20 ms of the looper's clock; the real
        // sleep then gives background threads time, so a 20 s limit means at most about 1,000
        // rounds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("not reached in $seconds s")
}

/** Makes the device report a connected Wi-Fi network with this SSID. */
fun connectWifi(ssid: String) {
    val context: Context = RuntimeEnvironment.getApplication()
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    val wifiInfo = ShadowWifiInfo.newInstance()
    shadowOf(wifiInfo).setSSID(ssid)
    shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
}
