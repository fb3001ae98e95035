package com.calledex.internetspeedtest.utils

import android.content.Context
import android.net.ConnectivityManager

object Global {
    /**
     * The speed-test service's legacy endpoints. The system property speedtest.baseUrl points the
     * app at another service of the same form.
     */
    @JvmField
    val BASE_URL: String = System.getProperty("speedtest.baseUrl", "http://www.speedtest.net/")

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
