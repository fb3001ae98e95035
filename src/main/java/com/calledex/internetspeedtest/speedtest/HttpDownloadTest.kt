package com.calledex.internetspeedtest.speedtest

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the server's test files, randomNxN.jpg in the folder folderUrl, one after another and
 * round again, until TIMEOUT_SECONDS have passed. Rates are in Mbps: instantDownloadRate over the
 * latest interval, finalDownloadRate over the whole stage.
 */
class HttpDownloadTest(private val folderUrl: String) : Thread() {
    @Volatile
    var instantDownloadRate = 0.0
        private set

    @Volatile
    var finalDownloadRate = 0.0
        private set

    @Volatile
    private var finished = false

    override fun run() {
        val meter = RateMeter()
        try {
            val buffer = ByteArray(64 * 1024)
            files@ while (true) {
                for (size in SIZES) {
                    if (meter.seconds() >= TIMEOUT_SECONDS) break@files
                    val connection = URL("${folderUrl}random${size}x$size.jpg").openConnection() as HttpURLConnection
                    try {
                        connection.inputStream.use { input ->
                            while (meter.seconds() < TIMEOUT_SECONDS) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                meter.add(read.toLong())?.let { instantDownloadRate = it }
                            }
                        }
                    } finally {
                        connection.disconnect()
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            finalDownloadRate = meter.totalRate()
            finished = true
        }
    }

    fun isFinished(): Boolean = finished

    companion object {
        const val TIMEOUT_SECONDS = 8.0
        private val SIZES = intArrayOf(350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000)
    }
}
