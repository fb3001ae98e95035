/*
 * transfer walks SIZES in order with one connection per file and passes each read of up to 64 KiB
 * to count, from which TimedTransfer works out the rates; timeLeft is checked before each file and
 * each read, so the stage can stop partway through a file.
 */
package com.calledex.internetspeedtest.speedtest

import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the server's test files, randomNxN.jpg in the folder folderUrl, one after another and
 * round again, for TimedTransfer's time. Rates are in Mbps.
 */
class HttpDownloadTest(private val folderUrl: String) : TimedTransfer() {
    val instantDownloadRate: Double
        get() = instantRate

    val finalDownloadRate: Double
        get() = finalRate

    override fun transfer() {
        val buffer = ByteArray(64 * 1024)
        while (timeLeft()) {
            for (size in SIZES) {
                if (!timeLeft()) break
                // folderUrl is joined as it stands, so it needs its closing slash: a folder ending
                // in speedtest/ and size 350 give speedtest/random350x350.jpg.
                val connection = URL("${folderUrl}random${size}x$size.jpg").openConnection() as HttpURLConnection
                try {
                    connection.inputStream.use { input ->
                        while (timeLeft()) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            count(read)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }
        }
    }

    companion object {
        private val SIZES = intArrayOf(350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000)
    }
}
