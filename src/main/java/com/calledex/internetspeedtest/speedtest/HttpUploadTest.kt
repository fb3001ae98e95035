package com.calledex.internetspeedtest.speedtest

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

/**
 * POSTs generated data to the server's upload.php again and again until TIMEOUT_SECONDS have
 * passed. Rates are in Mbps: instantUploadRate over the latest interval, finalUploadRate over the
 * whole stage.
 */
class HttpUploadTest(private val uploadUrl: String) : Thread() {
    @Volatile
    var instantUploadRate = 0.0
        private set

    @Volatile
    var finalUploadRate = 0.0
        private set

    @Volatile
    private var finished = false

    override fun run() {
        val meter = RateMeter()
        try {
            val chunk = ByteArray(64 * 1024)
            Random().nextBytes(chunk)
            while (meter.seconds() < TIMEOUT_SECONDS) {
                val connection = URL(uploadUrl).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setFixedLengthStreamingMode(CHUNKS_PER_REQUEST * chunk.size)
                    connection.outputStream.use { output ->
                        repeat(CHUNKS_PER_REQUEST) {
                            output.write(chunk)
                            meter.add(chunk.size.toLong())?.let { instantUploadRate = it }
                        }
                    }
                    connection.inputStream.use { it.readBytes() }
                } finally {
                    connection.disconnect()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            finalUploadRate = meter.totalRate()
            finished = true
        }
    }

    fun isFinished(): Boolean = finished

    companion object {
        const val TIMEOUT_SECONDS = 8.0
        private const val CHUNKS_PER_REQUEST = 16
    }
}
